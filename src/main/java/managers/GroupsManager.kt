/*
 * Reads the group index once, when the manager is made. For each index entry with an id, it loads
 * that group's own stop file. The result is a state flow of groups that nothing here changes
 * afterwards.
 */
package managers

import android.content.Context
import com.elvaza.cta.common.favorites.model.Group
import com.elvaza.cta.model.XmlGroup
import com.elvaza.cta.model.XmlGroups
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The groups of the program's store: the index (groups.xml, id and name) and each group's file of
 * stops, read when the manager is made. A group's id is the UUID the program gave it.
 */
class GroupsManager @Inject constructor(@ApplicationContext context: Context) {
    private val groups = MutableStateFlow(
        XmlGroups().read(context).data.mapNotNull { entry ->
            val id = entry["id"] ?: return@mapNotNull null
            Group(
                UUID.fromString(id),
                entry["name"].orEmpty(),
                XmlGroup(id).read(context).data.mapNotNull { it.toFavorite() },
            )
        }
    )

    fun groups(): StateFlow<List<Group>> = groups.asStateFlow()
}
