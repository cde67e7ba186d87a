/*
 * Keeps a static list of every registered item, built once by the first instance, and filters it
 * (or a custom subset) as the field's text changes, matching the lowercased query as a substring
 * of each entry's registry name or local name. Both m_5534_ and m_7933_ hand the current text to
 * performSearch. It either runs executeSearch at once or, when the last immediate search was under
 * 200 ms ago, schedules the latest pending query on a shared single-thread executor. executeSearch
 * filters on that executor and posts up to 50 matches back through Minecraft's execute, where
 * searchResults is replaced and the dropdown opens. The owner must call renderDropdown itself and
 * may route wheel events to handleDropdownScroll, while keys and clicks pick or dismiss
 * suggestions through selectSuggestion.
 */
package com.welnedor.simupack.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemSearchField extends EditBox {
    /**
     * One scheduler thread, shared by every field, runs both the delayed debounce tasks and the
     * filtering tasks, so they run one at a time in the order they are due; shutdown stops it for
     * all instances at once.
     */
    private static final ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Filled once by the first constructor call and shared by every instance; setCustomSearchList
     * looks entries up here, so it only finds items after some field has been constructed.
     */
    private static final List<ItemEntry> ALL_ITEMS = new ArrayList<>();
    private static boolean initialized = false;
    
    private final List<ItemEntry> searchResults = new ArrayList<>();
    /**
     * -1 means no row is chosen; a search that finds anything resets it to 0.
     */
    private int selectedIndex = -1;
    /**
     * Index of the result shown in the top row; scrolling keeps it between 0 and size minus
     * VISIBLE_ITEMS.
     */
    private int scrollOffset = 0;
    private boolean showDropdown = false;
    private final ItemRenderer itemRenderer;
    private final Font font;
    
    /**
     * The last filtering task; executeSearch cancels it if it has not finished before starting the
     * next.
     */
    private CompletableFuture<?> searchTask = null;
    /**
     * Time of the last search run immediately, compared with DEBOUNCE_DELAY in performSearch.
     */
    private long lastSearchTime = 0;
    private static final long DEBOUNCE_DELAY = 200; // 200ms
    
    private static final int VISIBLE_ITEMS = 8;
    private static final int ITEM_HEIGHT = 20;
    /**
     * When non-null, searches read this list instead of ALL_ITEMS.
     */
    private List<ItemEntry> customSearchList = null; // カスタム検索対象リスト
    
    public ItemSearchField(Font pFont, int pX, int pY, int pWidth, int pHeight, ItemRenderer itemRenderer) {
        super(pFont, pX, pY, pWidth, pHeight, null);
        this.itemRenderer = itemRenderer;
        this.font = pFont;
        
        // 初回のみアイテムを初期化
        if (!initialized) {
            initializeItems();
        }
    }
    
    /**
     * カスタム検索対象リストを設定
     */
    public void setCustomSearchList(List<String> itemIds) {
        // A null or empty list resets the search to all items.
        if (itemIds == null || itemIds.isEmpty()) {
            this.customSearchList = null;
        } else {
            this.customSearchList = new ArrayList<>();
            // Results keep the order of itemIds, and ids with no matching registry name are
            // dropped, so ["minecraft:stone", "nope"] gives one entry; an id listed twice is added
            // twice.
            for (String itemId : itemIds) {
                // ALL_ITEMSから対応するItemEntryを探す
                for (ItemEntry entry : ALL_ITEMS) {
                    if (entry.getRegistryName().toString().equals(itemId)) {
                        customSearchList.add(entry);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * 登録済みの全アイテムを初期化
     */
    private static void initializeItems() {
        // Keeps every item for which the registry's m_7981_ lookup returns a name.
        for (Item item : BuiltInRegistries.f_257033_) {
            ResourceLocation registryName = BuiltInRegistries.f_257033_.m_7981_(item);
            if (registryName != null) {
                ALL_ITEMS.add(new ItemEntry(item));
            }
        }
        initialized = true;
    }
    
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        // 通常のEditBoxの描画
        super.m_88315_(guiGraphics, pMouseX, pMouseY, pPartialTick);
    }
    
    /**
     * ドロップダウンを描画（外部から明示的に呼び出し）
     */
    public void renderDropdown(GuiGraphics guiGraphics, int pMouseX, int pMouseY) {
        // Nothing is drawn while the dropdown is hidden or there are no results.
        if (!showDropdown || searchResults.isEmpty()) return;
        
        // ドロップダウンの幅は入力欄と同じ
        int dropdownWidth = m_5711_();
        // At most 8 rows are shown, so 12 results give a 160 px tall dropdown (8 × 20).
        int visibleCount = Math.min(searchResults.size(), VISIBLE_ITEMS);
        int dropdownHeight = visibleCount * ITEM_HEIGHT;
        int dropdownX = m_252754_();
        // The same origin is computed in m_6375_ and isMouseOverDropdown, so clicks line up with
        // what is drawn here.
        int dropdownY = m_252907_() + m_93694_() + 2;
        
        // スクロールバーの幅を考慮して実際のコンテンツ幅を決定
        int scrollbarWidth = 6;
        // Rows stop 6 px short of the full width, leaving a strip for the scrollbar; clicks in
        // that strip are swallowed in m_6375_ without selecting anything.
        int contentWidth = dropdownWidth - scrollbarWidth;
        
        // 背景を描画
        guiGraphics.m_280509_(dropdownX - 2, dropdownY - 2, 
                               dropdownX + dropdownWidth + 2, dropdownY + dropdownHeight + 2, 0xFF000000);
        guiGraphics.m_280509_(dropdownX - 1, dropdownY - 1, 
                               dropdownX + dropdownWidth + 1, dropdownY + dropdownHeight + 1, 0xFF222222);
        guiGraphics.m_280509_(dropdownX, dropdownY, 
                               dropdownX + contentWidth, dropdownY + dropdownHeight, 0xFF333333);
        
        // 各アイテムを描画
        for (int i = 0; i < visibleCount; i++) {
            // Row i shows result scrollOffset + i, so an offset of 3 puts result 3 in the top row.
            int actualIndex = scrollOffset + i;
            if (actualIndex >= searchResults.size()) break;
            
            ItemEntry entry = searchResults.get(actualIndex);
            int entryY = dropdownY + i * ITEM_HEIGHT;
            
            // 選択項目のハイライト（スクロールバー幅を除く）
            boolean isHovered = pMouseX >= dropdownX && pMouseX < dropdownX + contentWidth &&
                               pMouseY >= entryY && pMouseY < entryY + ITEM_HEIGHT;
            boolean isSelected = actualIndex == selectedIndex;
            
            if (isHovered || isSelected) {
                guiGraphics.m_280509_(dropdownX, entryY, 
                                       dropdownX + contentWidth, entryY + ITEM_HEIGHT, 0xFF555555);
            }
            
            // アイテムアイコンを描画
            guiGraphics.m_280480_(entry.getItemStack(), dropdownX + 2, entryY + 2);
            
            // テキストを描画
            String localName = entry.getLocalName();
            String registryName = entry.getRegistryName().toString();
            
            // The local name sits on the upper line and the registry name 12 px from the row top
            // (20 − 8) in grey.
            guiGraphics.m_280488_(this.font, localName, dropdownX + 22, entryY + 4, 0xFFFFFF);
            guiGraphics.m_280488_(this.font, registryName, dropdownX + 22, entryY + ITEM_HEIGHT - 8, 0x888888);
        }
        
        // スクロールバーを描画（必要な場合）
        if (searchResults.size() > VISIBLE_ITEMS) {
            int scrollbarX = dropdownX + contentWidth;
            float scrollRatio = (float) scrollOffset / (searchResults.size() - VISIBLE_ITEMS);
            // With 50 results the thumb is (8 × 160) / 50 = 25 px tall (never under 20); at offset
            // 21 the ratio is 21 / 42 = 0.5, so the thumb starts 67 px down (0.5 × 135).
            int scrollbarHeight = Math.max(ITEM_HEIGHT, (VISIBLE_ITEMS * dropdownHeight) / searchResults.size());
            int scrollbarY = dropdownY + (int)(scrollRatio * (dropdownHeight - scrollbarHeight));
            
            guiGraphics.m_280509_(scrollbarX, dropdownY, scrollbarX + scrollbarWidth, dropdownY + dropdownHeight, 0xFF222222);
            guiGraphics.m_280509_(scrollbarX + 1, scrollbarY, scrollbarX + scrollbarWidth - 1, scrollbarY + scrollbarHeight, 0xFF666666);
        }
    }
    
    @Override
    public boolean m_6375_(double pMouseX, double pMouseY, int pButton) {
        if (showDropdown && !searchResults.isEmpty()) {
            int dropdownX = m_252754_();
            int dropdownY = m_252907_() + m_93694_() + 2;
            int contentWidth = m_5711_() - 6; // スクロールバー幅を除く
            int dropdownHeight = Math.min(searchResults.size(), VISIBLE_ITEMS) * ITEM_HEIGHT;
            
            // ドロップダウン範囲内でのクリック
            if (pMouseX >= dropdownX && pMouseX < dropdownX + m_5711_() && 
                pMouseY >= dropdownY && pMouseY < dropdownY + dropdownHeight) {
                
                int relativeY = (int)(pMouseY - dropdownY);
                // A click 45 px below the dropdown top with offset 3 hits row 45 / 20 = 2, which
                // is result 5.
                int clickedIndex = scrollOffset + (relativeY / ITEM_HEIGHT);
                
                if (clickedIndex >= 0 && clickedIndex < searchResults.size() && 
                    pMouseX < dropdownX + contentWidth) {
                    selectSuggestion(clickedIndex);
                    return true;
                }
                // Every click inside the dropdown box is consumed, including ones on the scrollbar
                // strip.
                return true; // ドロップダウン範囲内なら他に伝播させない
            }
        }
        
        return super.m_6375_(pMouseX, pMouseY, pButton);
    }
    
    /**
     * ドロップダウンが表示されているかを取得
     */
    public boolean isDropdownVisible() {
        return showDropdown && !searchResults.isEmpty();
    }
    
    /**
     * マウスカーソルがドロップダウン範囲内にあるかを確認
     */
    public boolean isMouseOverDropdown(double pMouseX, double pMouseY) {
        if (!showDropdown || searchResults.isEmpty()) return false;
        
        int dropdownX = m_252754_();
        int dropdownY = m_252907_() + m_93694_() + 2;
        int dropdownHeight = Math.min(searchResults.size(), VISIBLE_ITEMS) * ITEM_HEIGHT;
        
        return pMouseX >= dropdownX && pMouseX < dropdownX + m_5711_() &&
               pMouseY >= dropdownY && pMouseY < dropdownY + dropdownHeight;
    }
    
    /**
     * マウスホイールでドロップダウンをスクロール
     */
    public boolean handleDropdownScroll(double delta) {
        // Returns false when hidden or when all results already fit, so the caller can use the
        // wheel elsewhere; a positive delta moves up one row, anything else down one.
        if (!showDropdown || searchResults.size() <= VISIBLE_ITEMS) return false;
        
        int maxScroll = searchResults.size() - VISIBLE_ITEMS;
        
        if (delta > 0) {
            // 上スクロール
            scrollOffset = Math.max(0, scrollOffset - 1);
        } else {
            // 下スクロール
            scrollOffset = Math.min(maxScroll, scrollOffset + 1);
        }
        
        return true;
    }
    
    @Override
    public boolean m_5534_(char pCodePoint, int pModifiers) {
        boolean result = super.m_5534_(pCodePoint, pModifiers);
        
        // 入力後の値で検索を実行
        String value = this.m_94155_();
        // Clearing the text closes the dropdown; any non-empty value starts a search.
        if (value.length() >= 1) { // 1文字以上で検索開始
            performSearch(value);
        } else {
            showDropdown = false;
            searchResults.clear();
            selectedIndex = -1;
        }
        
        return result;
    }
    
    @Override
    public boolean m_7933_(int pKeyCode, int pScanCode, int pModifiers) {
        // Navigation keys are handled only while the dropdown is shown; otherwise they fall
        // through to the normal field handling below.
        if (showDropdown && !searchResults.isEmpty()) {
            // キーボードナビゲーション
            switch (pKeyCode) {
                case 256: // ESC
                    showDropdown = false;
                    searchResults.clear();
                    selectedIndex = -1;
                    scrollOffset = 0;
                    return true;
                case 257: // ENTER/RETURN
                    // Enter is consumed even when no row is selected.
                    if (selectedIndex >= 0 && selectedIndex < searchResults.size()) {
                        selectSuggestion(selectedIndex);
                    }
                    return true;
                case 265: // UP
                    // UP stops at row 0 and DOWN at the last result; each then moves scrollOffset
                    // so the selection stays visible.
                    selectedIndex = Math.max(0, selectedIndex - 1);
                    updateScrollToSelection();
                    return true;
                case 264: // DOWN
                    selectedIndex = Math.min(searchResults.size() - 1, selectedIndex + 1);
                    updateScrollToSelection();
                    return true;
            }
        }
        
        // Every other key, even one that leaves the text unchanged, ends in a fresh search on the
        // current value.
        boolean result = super.m_7933_(pKeyCode, pScanCode, pModifiers);
        
        // キー入力後に検索を実行
        String value = this.m_94155_();
        if (value.length() >= 1) {
            performSearch(value);
        } else {
            showDropdown = false;
            searchResults.clear();
            selectedIndex = -1;
            scrollOffset = 0;
        }
        
        return result;
    }
    
    private void updateScrollToSelection() {
        // Scrolls just enough to show the selection: moving down to index 10 with offset 0 sets
        // the offset to 3, showing rows 3 to 10.
        if (selectedIndex < scrollOffset) {
            scrollOffset = selectedIndex;
        } else if (selectedIndex >= scrollOffset + VISIBLE_ITEMS) {
            scrollOffset = selectedIndex - VISIBLE_ITEMS + 1;
        }
    }
    
    private void performSearch(String query) {
        // searchLock guards pendingQuery, which the client thread and the delayed tasks both
        // touch.
        synchronized (searchLock) {
            // 最後の入力クエリを保存
            pendingQuery = query;
            
            long currentTime = System.currentTimeMillis();
            // Each quick keystroke schedules its own task; whichever fires runs the query pending
            // at that moment and clears it, and tasks that find it null do nothing.
            if (currentTime - lastSearchTime < DEBOUNCE_DELAY) {
                // デバウンス処理：少し遅らせて実行
                executorService.schedule(() -> {
                    synchronized (searchLock) {
                        // 保留中のクエリがあれば実行
                        if (pendingQuery != null) {
                            executeSearch(pendingQuery);
                            pendingQuery = null;
                        }
                    }
                }, DEBOUNCE_DELAY, TimeUnit.MILLISECONDS);
                return;
            }
            
            // Only an immediate search moves lastSearchTime forward.
            lastSearchTime = currentTime;
            executeSearch(query);
        }
    }
    
    private String pendingQuery = null;
    private final Object searchLock = new Object();
    
    private void executeSearch(String query) {
        // 既存の非同期タスクをキャンセル
        if (searchTask != null && !searchTask.isDone()) {
            searchTask.cancel(true);
        }
        
        // Because the executor has one thread, this filtering queues behind any delayed search
        // tasks that are already due.
        searchTask = CompletableFuture.runAsync(() -> {
            String lowerQuery = query.toLowerCase();
            
            // カスタムリストが設定されている場合はそちらを使用、そうでなければ全アイテム
            List<ItemEntry> sourceList = (customSearchList != null) ? customSearchList : ALL_ITEMS;
            
            // Keeps source order and stops after 50 matches; the query "Stone" is lowercased to
            // "stone" and so matches minecraft:cobblestone as well as minecraft:stone.
            List<ItemEntry> results = sourceList.stream()
                    .filter(entry -> {
                        String registryName = entry.getRegistryName().toString().toLowerCase();
                        String localName = entry.getLocalName().toLowerCase();
                        return registryName.contains(lowerQuery) || localName.contains(lowerQuery);
                    })
                    .limit(50) // 最大50件まで
                    .collect(Collectors.toList());
            
            // The results are applied on the client thread, which renders and navigates them, in
            // the order the searches finish.
            Minecraft.m_91087_().execute(() -> {
                searchResults.clear();
                searchResults.addAll(results);
                // The first result is preselected, so Enter right after typing picks it.
                selectedIndex = results.isEmpty() ? -1 : 0;
                scrollOffset = 0;
                showDropdown = !results.isEmpty();
            });
        }, executorService);
    }
    
    private void selectSuggestion(int index) {
        if (index >= 0 && index < searchResults.size()) {
            ItemEntry entry = searchResults.get(index);
            // The chosen entry's registry name is passed to m_94144_ before the dropdown state is
            // reset.
            this.m_94144_(entry.getRegistryName().toString());
            // A delayed search still waiting would reopen the dropdown with the old query.
            synchronized (searchLock) {
                pendingQuery = null;
            }
            showDropdown = false;
            searchResults.clear();
            selectedIndex = -1;
            scrollOffset = 0;
        }
    }
    
    // クリーンアップ
    public static void shutdown() {
        // Stops the executor shared by all fields, not just one.
        executorService.shutdown();
    }
}
