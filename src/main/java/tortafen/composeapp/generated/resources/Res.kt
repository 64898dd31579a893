/*
 * Resolves resources under this module's composeResources folder by prefixing the caller's
 * relative path: readBytes loads the bytes in a coroutine and getUri returns a URI string. The
 * nested empty objects give each resource kind its own name under Res.
 */
package tortafen.composeapp.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

internal object Res {

  @ExperimentalResourceApi
  public suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/tortafen.composeapp.generated.resources/$path")

  @ExperimentalResourceApi
  public fun getUri(path: String): String = getResourceUri("composeResources/tortafen.composeapp.generated.resources/$path")
      
  internal object array
      
  internal object drawable
      
  internal object font
      
  internal object plurals
      
  internal object string
      
  }
