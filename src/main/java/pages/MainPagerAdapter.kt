/*
 * Gives ViewPager2 one page per Tabs value. Each page is a ComposeView whose content is chosen by
 * its position when it is bound: position i shows the page for Tabs.values()[i]. The tab order and
 * the page order therefore always match, and adding a Tabs value needs a branch in the when below.
 */
package pages

import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import com.elvaza.cta.model.Tabs

/**
 * The pages of MainActivity, one per tab in the order of [Tabs]: each a Compose view showing what
 * the view model of its tab exposes. The view models are the activity's.
 */
class MainPagerAdapter(private val activity: ComponentActivity) : RecyclerView.Adapter<MainPagerAdapter.Page>() {

    class Page(val view: ComposeView) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = Tabs.values().size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Page {
        val view = ComposeView(activity)
        // ViewPager2 needs pages that fill it.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return Page(view)
    }

    override fun onBindViewHolder(holder: Page, position: Int) {
        // setContent replaces whatever a recycled view showed before, so a holder bound to a new
        // position shows only that position's page.
        holder.view.setContent {
            MaterialTheme {
                when (Tabs.values()[position]) {
                    Tabs.NEARBY -> NearbyPage()
                    Tabs.FAVORITES -> FavoritesPage()
                    Tabs.ROUTES -> RoutesPage()
                }
            }
        }
    }
}
