package com.pelnoren.chunk.thirdparty.widget.page;

/**
 * One tab of a ScrollPageTabView: its title, id and index, and optionally the images it shows in
 * place of or beside the title, and a drop-down arrow for its selected state.
 */
public class TabInfo {
    private final String tabName;
    private final String tabId;
    private final int index;
    private final int tabNormalResId;
    private final int tabSelectResId;
    private final boolean showTabImg;
    private final int tabDropDownResId;
    private final int tabSelectDropDownUnExpandResId;
    private final int tabSelectDropDownExpandResId;
    private final boolean showTabDropDownImg;

    public TabInfo(String tabName, String tabId, int index) {
        this(tabName, tabId, index, 0, 0, false, 0, 0, 0, false);
    }

    /**
     * @param tabDropDownResId               arrow of the tab while not selected
     * @param tabSelectDropDownUnExpandResId arrow of the selected tab, drop-down closed
     * @param tabSelectDropDownExpandResId   arrow of the selected tab, drop-down open
     */
    public TabInfo(String tabName, String tabId, int index, int tabNormalResId, int tabSelectResId,
                   boolean showTabImg, int tabDropDownResId, int tabSelectDropDownUnExpandResId,
                   int tabSelectDropDownExpandResId, boolean showTabDropDownImg) {
        this.tabName = tabName;
        this.tabId = tabId;
        this.index = index;
        this.tabNormalResId = tabNormalResId;
        this.tabSelectResId = tabSelectResId;
        this.showTabImg = showTabImg;
        this.tabDropDownResId = tabDropDownResId;
        this.tabSelectDropDownUnExpandResId = tabSelectDropDownUnExpandResId;
        this.tabSelectDropDownExpandResId = tabSelectDropDownExpandResId;
        this.showTabDropDownImg = showTabDropDownImg;
    }

    public String getTabName() {
        return tabName;
    }

    public String getTabId() {
        return tabId;
    }

    public int getIndex() {
        return index;
    }

    public int getTabNormalResId() {
        return tabNormalResId;
    }

    public int getTabSelectResId() {
        return tabSelectResId;
    }

    public boolean isShowTabImg() {
        return showTabImg;
    }

    public int getTabDropDownResId() {
        return tabDropDownResId;
    }

    public int getTabSelectDropDownUnExpandResId() {
        return tabSelectDropDownUnExpandResId;
    }

    public int getTabSelectDropDownExpandResId() {
        return tabSelectDropDownExpandResId;
    }

    public boolean isShowTabDropDownImg() {
        return showTabDropDownImg;
    }
}
