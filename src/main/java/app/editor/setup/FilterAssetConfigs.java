package app.editor.setup;

import app.state.SettingsState;
import app.obvilix.ObviLixBlocks;
import app.obvilix.ObviLixBlocksCondensed;
import app.obvilix.ObviLixBlocksLight;
import app.obvilix.ObviLixCelebrate;
import app.obvilix.ObviLixCelebrateSimple;
import obvilix.ObviLixBold;
import obvilix.ObviLixComic;
import obvilix.ObviLixCursive;
import obvilix.ObviLixElegant;
import obvilix.ObviLixHandwritten;
import obvilix.ObviLixMinimal;
import obvilix.ObviLixNeon;
import obvilix.ObviLixPoster;
import obvilix.ObviLixRetro;
import obvilix.ObviLixSpeech;
import obvilix.ObviLixTypewriter;
import textblocks.TextDesignBlocksExtra;
import textblocks.TextDesignBlocksPlain;
import ly.img.android.pesdk.backend.model.state.AssetConfig;

/**
 * Passes the text design assets to the AssetConfig settings of a state.
 */
class FilterAssetConfigs {
    /**
     * Every call builds a new instance of each of the eighteen text designs. All of them go to the
     * AssetConfig settings in one call, in the order listed.
     */
    static void applyAssets(SettingsState settingsState) {
        settingsState.getSettings(AssetConfig.class)
                .S(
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
    }
}
