/*
 * Exposes five lookup tables on Res, one per resource kind (drawable, string, string array, plural
 * and font), each keyed by a String name. Each table is a mutable map held in a private lazy
 * delegate and shown through a read-only Map extension property, so the map is built on first read
 * and the same instance answers every later read.
 */
package tortafen.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * The map is created once, on the first read of allDrawableResources; the default lazy mode is
 * synchronized, so two threads reading first still share one map.
 */
private val allDrawableResourcesDelegate =  lazy<MutableMap<String, DrawableResource>> { mutableMapOf() }

/**
 * Typed as Map, so callers going through this property can read entries but not add them.
 */
@ExperimentalResourceApi
internal val Res.allDrawableResources: Map<String, DrawableResource> by allDrawableResourcesDelegate

private val allStringResourcesDelegate =  lazy<MutableMap<String, StringResource>> { mutableMapOf() }

@ExperimentalResourceApi
internal val Res.allStringResources: Map<String, StringResource> by allStringResourcesDelegate

private val allStringArrayResourcesDelegate =  lazy<MutableMap<String, StringArrayResource>> { mutableMapOf() }

@ExperimentalResourceApi
internal val Res.allStringArrayResources: Map<String, StringArrayResource> by allStringArrayResourcesDelegate

private val allPluralStringResourcesDelegate =  lazy<MutableMap<String, PluralStringResource>> { mutableMapOf() }

@ExperimentalResourceApi
internal val Res.allPluralStringResources: Map<String, PluralStringResource> by allPluralStringResourcesDelegate

private val allFontResourcesDelegate =  lazy<MutableMap<String, FontResource>> { mutableMapOf() }

@ExperimentalResourceApi
internal val Res.allFontResources: Map<String, FontResource> by allFontResourcesDelegate
