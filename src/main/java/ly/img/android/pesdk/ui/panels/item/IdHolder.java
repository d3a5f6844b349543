/*
 * Collects string item ids through addId and exposes them as a set.
 */
package ly.img.android.pesdk.ui.panels.item;

import java.util.Set;

public interface IdHolder<ITEM> {
    void addId(String itemId);

    Set<String> getIds();
}
