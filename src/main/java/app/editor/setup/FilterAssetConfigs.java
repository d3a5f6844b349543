package app.editor.setup;

import android.graphics.Typeface;

import app.state.SettingsState;
import app.obvilix.ObviLixBlocks;
import app.obvilix.ObviLixBlocksCondensed;
import app.obvilix.ObviLixBlocksLight;
import app.obvilix.ObviLixCelebrate;
import app.obvilix.ObviLixCelebrateSimple;
import obvilix.ObviLixBanner;
import obvilix.ObviLixBold;
import obvilix.ObviLixBubble;
import obvilix.ObviLixComic;
import obvilix.ObviLixCursive;
import obvilix.ObviLixElegant;
import obvilix.ObviLixHandwritten;
import obvilix.ObviLixMinimal;
import obvilix.ObviLixNeon;
import obvilix.ObviLixOutline;
import obvilix.ObviLixPaper;
import obvilix.ObviLixPoster;
import obvilix.ObviLixRetro;
import obvilix.ObviLixRound;
import obvilix.ObviLixShadow;
import obvilix.ObviLixSpeech;
import obvilix.ObviLixSticker;
import obvilix.ObviLixStickerIdentifier;
import obvilix.ObviLixTypewriter;
import textblocks.TextDesignBlocksExtra;
import textblocks.TextDesignBlocksPlain;
import filter.ColorLut;
import filter.FilterConfig;
import ly.img.android.R;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.FontConfig;
import ly.img.android.pesdk.backend.model.state.AssetConfig;

/**
 * Passes the text design and filter assets to the AssetConfig settings of a state.
 */
class FilterAssetConfigs {
    /**
     * The fonts that the text designs look up by id (their lines, banderoles and masks), each made
     * from a platform font family.
     */
    private static FontConfig[] designFonts() {
        return new FontConfig[]{
                new FontConfig("imgly_font_campton_bold", "sans-serif", Typeface.BOLD),
                new FontConfig("imgly_font_galano_grotesque_bold", "sans-serif-medium", Typeface.BOLD),
                new FontConfig("imgly_font_ostrich_sans_heavy", "sans-serif-condensed", Typeface.BOLD),
                new FontConfig("imgly_font_ostrich_sans_bold", "sans-serif-condensed", Typeface.BOLD),
                new FontConfig("imgly_font_ostrich_sans_black", "sans-serif-black"),
                new FontConfig("imgly_font_sue_ellen_francisco", "casual"),
                new FontConfig("imgly_font_handycheera_regular", "cursive"),
                new FontConfig("imgly_font_amberlight", "cursive", Typeface.BOLD),
                new FontConfig("imgly_font_rasa_regular", "serif"),
                new FontConfig("imgly_font_light", "sans-serif-light"),
                new FontConfig("imgly_font_comic", "casual", Typeface.BOLD),
                new FontConfig("imgly_font_typewriter", "monospace")
        };
    }

    /**
     * Every call builds a new instance of each of the eighteen text designs. All of them go to the
     * AssetConfig settings in one call, in the order listed, after the fonts they use.
     */
    static void applyAssets(SettingsState settingsState) {
        AssetConfig assetConfig = settingsState.getSettings(AssetConfig.class);
        assetConfig.addConfigs(designFonts());
        assetConfig
                .addConfigs(
                        new ObviLixBlocks(),
                        new ObviLixBlocksCondensed(),
                        new ObviLixBlocksLight(),
                        new TextDesignBlocksPlain(),
                        new ObviLixCelebrate(),
                        new ObviLixCelebrateSimple(),
                        new ObviLixSpeech(),
                        new ObviLixPoster(),
                        new ObviLixComic(),
                        new ObviLixNeon(),
                        new ObviLixRetro(),
                        new ObviLixElegant(),
                        new ObviLixBold(),
                        new ObviLixMinimal(),
                        new ObviLixCursive(),
                        new ObviLixHandwritten(),
                        new TextDesignBlocksExtra(),
                        new ObviLixTypewriter()
                );
        // The layouts that UiConfigObviLix offers beyond the eighteen, which the text design
        // panels look up here by id.
        assetConfig.addConfigs(
                new ObviLixBanner(),
                new ObviLixBubble(),
                new ObviLixOutline(),
                new ObviLixPaper(),
                new ObviLixRound(),
                new ObviLixShadow(),
                new ObviLixSticker(),
                new ObviLixStickerIdentifier()
        );
        // The filters that UiConfigFilter lists: none, and two colour lookup tables (4 x 4 tiles
        // in a 64 pixel texture).
        assetConfig.addConfigs(
                FilterConfig.NONE,
                new ColorLut("imgly_filter_bw", ImageSource.create(R.drawable.imgly_lut_bw), 4, 4, 64),
                new ColorLut("imgly_filter_sepia", ImageSource.create(R.drawable.imgly_lut_sepia), 4, 4, 64)
        );
    }
}
