package ly.img.android.pesdk.backend.operator.preview

import textures.RenderTarget

/**
 * A [GlOperation] whose result depends on whether it is the final render or a preview for the
 * screen.
 */
abstract class GlScreenOperation : GlOperation() {

  abstract fun renderScreen(source: RenderTarget?, isFinalRender: Boolean): RenderTarget?

  override fun render(source: RenderTarget?): RenderTarget? = renderScreen(source, false)
}
