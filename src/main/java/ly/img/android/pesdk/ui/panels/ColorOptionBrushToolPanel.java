/*
 * Color panel for the brush: reads and writes the color in BrushSettings and lists the colors from
 * the brush UI config, so every list, picker or pipette choice goes straight to the brush.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;
import ly.img.android.pesdk.ui.panels.item.ColorItem;

/**
 * The Panel to choose the brush color
 */
public class ColorOptionBrushToolPanel extends ColorOptionToolPanel {
	private UiConfigBrush uiConfig;
	private BrushSettings brushSettings;

	@Keep
	public ColorOptionBrushToolPanel(@NonNull StateHandler stateHandler) {
		super(stateHandler);
		brushSettings = stateHandler.getStateModel(BrushSettings.class);
		uiConfig = stateHandler.getStateModel(UiConfigBrush.class);

	}

	@Override
	protected int getHistoryLevel() {
		return -1;
	}

	@Override
	public int getColor() {
		return brushSettings.getBrushColor();
	}

	@Override
	public void setColor(int color) {
		// Called by the base panel for list taps, picker changes and pipette colors alike.
		brushSettings.setBrushColor(color);
	}

	@Override
	public ArrayList<ColorItem> getColorList() {
		return uiConfig.getColorItemList();
	}

}
