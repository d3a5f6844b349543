package ly.img.android.pesdk.ui.activity.widgets.buttons

import android.content.Context
import android.util.AttributeSet
import android.widget.ToggleButton

/**
 * A toggle that opens (checked) or closes a list.
 */
class ExpandToggleButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ToggleButton(context, attrs)
