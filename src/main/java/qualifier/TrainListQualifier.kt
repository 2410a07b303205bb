package qualifier

import com.squareup.moshi.JsonQualifier

/**
 * Marks the train positions of a route, which the feed gives as one object or as an array.
 */
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class TrainListQualifier
