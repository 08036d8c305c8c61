/*
 * Declares a source-retained annotation with no members.
 */
package party.xlog.android.sdk.data

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class `DataContentProviderHelper$UriCode$Def`
