/*
 * Supplies the app-wide objects that Hilt injects: preferences, the geocoder, the location client,
 * and one Retrofit instance per remote feed. Each Retrofit is built by retrofit with its own
 * Moshi, because the feeds write times in different patterns. The three clients are singletons
 * told apart by their @Named qualifiers.
 */
package data

import android.content.Context
import android.content.SharedPreferences
import android.location.Geocoder
import android.preference.PreferenceManager
import com.elvaza.cta.common.retrofit.alerts.ServicesQualifier
import com.elvaza.cta.core.moshi.adapters.SingleToArrayAdapter
import com.elvaza.cta.core.moshi.adapters.UUIDAdapter
import com.elvaza.cta.core.moshi.adapters.ZonedDateTimeAdapter
import com.google.android.gms.location.FusedLocationProviderClient
import com.squareup.moshi.Moshi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.time.ZoneId
import javax.inject.Named
import javax.inject.Singleton
import qualifier.TrainListQualifier
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * An object module, so Hilt calls the providers without creating an instance.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * The program's preferences (the default file, which its injected preferences use too).
     */
    @Provides
    fun prefs(@ApplicationContext context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Unscoped, so every injection gets a new instance; the same holds for the location client.
     */
    @Provides
    fun geocoder(@ApplicationContext context: Context) = Geocoder(context)

    @Provides
    fun locationClient(@ApplicationContext context: Context) = FusedLocationProviderClient(context)

    /**
     * The bus feed writes times without seconds and without date separators, unlike the train and
     * alert feeds.
     */
    @Provides @Singleton @Named("bus")
    fun busTracker(): Retrofit = retrofit("http://www.ctabustracker.com/", "yyyyMMdd HH:mm")

    @Provides @Singleton @Named("train")
    fun trainTracker(): Retrofit = retrofit("http://lapi.transitchicago.com/", "yyyy-MM-dd'T'HH:mm:ss")

    @Provides @Singleton @Named("alerts")
    fun alerts(): Retrofit = retrofit("http://www.transitchicago.com/", "yyyy-MM-dd'T'HH:mm:ss")

    /**
     * Parses responses with Moshi; the base URL and the time pattern are the only differences
     * between the three clients.
     */
    private fun retrofit(baseUrl: String, timePattern: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(MoshiConverterFactory.create(moshi(timePattern)))
        .build()

    /**
     * Reads the feeds' JSON: times in [timePattern] in the transit agency's zone, UUIDs, and the
     * lists that a feed gives as one object when they hold one element.
     */
    fun moshi(timePattern: String): Moshi = Moshi.Builder()
        .add(ZonedDateTimeAdapter(timePattern, ZoneId.of("America/Chicago")))
        .add(UUIDAdapter())
        .add(SingleToArrayAdapter.factory(TrainListQualifier::class.java))
        .add(SingleToArrayAdapter.factory(ServicesQualifier::class.java))
        .build()
}
