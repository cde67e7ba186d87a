/*
 * Shows a pack's buildings grouped under five categories in a fixed order, each sorted by name
 * ignoring case, with New, Edit, Delete (two presses) and Back buttons. m_7856_ rebuilds the
 * grouping, buttons and total height each time it runs, and a delete calls m_232761_ so it runs
 * again. Drawing and click handling walk the list the same way: start at CONTENT_START_Y minus
 * scrollOffset, then add a header height for each non-empty category, a row height for each
 * building and a gap after the category. Clicking a row selects it and enables Edit and Delete,
 * and a second click on the same building within 250 ms opens BuildingInfoScreen. Back and m_7379_
 * return to the parent screen.
 */
package com.welnedor.simupack.client.gui;

import com.welnedor.simupack.SimuPackMod;
import com.welnedor.simupack.data.WorkspaceBuilding;
import com.welnedor.simupack.data.WorkspacePack;
import com.welnedor.simupack.manager.WorkspaceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PackBuildingsScreen extends Screen {
    private final Screen parent;
    private final WorkspacePack pack;
    
    // 種類ごとに分類された建物
    private Map<WorkspaceBuilding.BuildingCategory, List<WorkspaceBuilding>> categorizedBuildings;
    
    /**
     * Compared by identity for the highlight and by equals for double-click detection.
     */
    private WorkspaceBuilding selected;
    
    private Button newButton;
    private Button editButton;
    private Button deleteButton;
    private Button backButton;
    private Button scrollUpButton;
    private Button scrollDownButton;
    
    // 削除確認モード
    private boolean deleteConfirmMode = false;
    
    // スクロール位置
    private int scrollOffset = 0;
    private int totalContentHeight = 0;
    
    // 表示領域の定数
    private static final int CONTENT_START_Y = 40;
    /**
     * Added to the screen height, so on a 240 px screen the content area ends at 195.
     */
    private static final int CONTENT_END_Y = -45; // 相対位置
    private static final int ROW_HEIGHT = 12;
    private static final int HEADER_HEIGHT = 15;
    private static final int CATEGORY_SPACING = 10;
    
    // ダブルクリック検出用
    private long lastClickTime = 0;
    private WorkspaceBuilding lastClickedBuilding = null;
    private static final long DOUBLE_CLICK_INTERVAL = 250; // ミリ秒
    
    public PackBuildingsScreen(Screen parent, WorkspacePack pack) {
        super(Component.m_237110_("simupack.gui.workspace.buildings.title", pack.getPackName()));
        this.parent = parent;
        this.pack = pack;
        this.categorizedBuildings = new LinkedHashMap<>();
    }
    
    @Override
    protected void m_7856_() {
        super.m_7856_();
        
        // 建物を種類ごとに分類
        categorizeBuildings();
        
        // ボタンを4分割して配置（幅80px）
        int buttonWidth = 80;
        int spacing = 5;
        int totalWidth = buttonWidth * 4 + spacing * 3;
        int startX = (this.f_96543_ - totalWidth) / 2;
        int y = this.f_96544_ - 25;
        
        // [New]
        newButton = Button.m_253074_(
            Component.m_237115_("simupack.gui.workspace.buildings.new"),
            btn -> { 
                exitDeleteConfirmMode(); 
                openNewBuildingScreen(); 
            }
        ).m_252794_(startX, y).m_253046_(buttonWidth, 20).m_253136_();
        
        // [Edit]
        editButton = Button.m_253074_(
            Component.m_237115_("simupack.gui.workspace.edit"),
            btn -> { 
                exitDeleteConfirmMode(); 
                openEditBuildingScreen(); 
            }
        ).m_252794_(startX + (buttonWidth + spacing), y).m_253046_(buttonWidth, 20).m_253136_();
        
        // [Delete] - 2段階確認
        deleteButton = Button.m_253074_(
            Component.m_237115_("simupack.gui.workspace.delete"),
            btn -> {
                // Only a press made while confirm mode is on deletes; the first press just asks.
                if (deleteConfirmMode) {
                    deleteSelected();
                    exitDeleteConfirmMode();
                } else {
                    deleteConfirmMode = true;
                    btn.m_93666_(Component.m_237115_("simupack.gui.delete_confirm"));
                }
            }
        ).m_252794_(startX + (buttonWidth + spacing) * 2, y).m_253046_(buttonWidth, 20).m_253136_();
        
        // [Back]
        backButton = Button.m_253074_(
            Component.m_237115_("simupack.gui.workspace.back"),
            btn -> Minecraft.m_91087_().m_91152_(this.parent)
        ).m_252794_(startX + (buttonWidth + spacing) * 3, y).m_253046_(buttonWidth, 20).m_253136_();
        
        this.m_142416_(newButton);
        this.m_142416_(editButton);
        this.m_142416_(deleteButton);
        this.m_142416_(backButton);
        
        // スクロールボタン（コンテンツエリアの右側）
        int scrollX = this.f_96543_ - 30;
        scrollUpButton = Button.m_253074_(
            Component.m_237113_("▲"),
            btn -> scroll(-3)
        ).m_252794_(scrollX, CONTENT_START_Y).m_253046_(20, 20).m_253136_();
        
        scrollDownButton = Button.m_253074_(
            Component.m_237113_("▼"),
            btn -> scroll(3)
        ).m_252794_(scrollX, this.f_96544_ + CONTENT_END_Y - 20).m_253046_(20, 20).m_253136_();
        
        this.m_142416_(scrollUpButton);
        this.m_142416_(scrollDownButton);
        
        // Edit and Delete stay disabled unless a building is still selected when the screen is
        // built.
        updateButtonStates();
        calculateTotalHeight();
        // A shorter list leaves less to scroll; scroll(0) brings the offset within it.
        scroll(0);
    }
    
    /**
     * コンテンツの総高さを計算
     */
    private void calculateTotalHeight() {
        // Only non-empty categories count: two residential buildings and one other give (15 + 24 +
        // 10) + (15 + 12 + 10) = 86 px.
        totalContentHeight = 0;
        for (Map.Entry<WorkspaceBuilding.BuildingCategory, List<WorkspaceBuilding>> entry : categorizedBuildings.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                totalContentHeight += HEADER_HEIGHT;
                totalContentHeight += entry.getValue().size() * ROW_HEIGHT;
                totalContentHeight += CATEGORY_SPACING;
            }
        }
    }
    
    /**
     * スクロール処理
     */
    private void scroll(int amount) {
        // On a 240 px screen the visible height is 240 − 45 − 40 = 155, so 86 px of content cannot
        // scroll, while 300 px can scroll up to 145.
        int visibleHeight = this.f_96544_ + CONTENT_END_Y - CONTENT_START_Y;
        int maxScroll = Math.max(0, totalContentHeight - visibleHeight);
        scrollOffset = Math.max(0, Math.min(scrollOffset + amount, maxScroll));
    }
    
    private void categorizeBuildings() {
        categorizedBuildings = new LinkedHashMap<>();
        
        // カテゴリの順序を定義
        List<WorkspaceBuilding.BuildingCategory> categoryOrder = List.of(
            WorkspaceBuilding.BuildingCategory.RESIDENTIAL,
            WorkspaceBuilding.BuildingCategory.COMMERCIAL,
            WorkspaceBuilding.BuildingCategory.INDUSTRY,
            WorkspaceBuilding.BuildingCategory.PUBLIC,
            WorkspaceBuilding.BuildingCategory.OTHER
        );
        
        // 順番通りに初期化
        for (WorkspaceBuilding.BuildingCategory category : categoryOrder) {
            categorizedBuildings.put(category, new ArrayList<>());
        }
        
        // 各建物を適切なカテゴリに分類
        for (WorkspaceBuilding building : pack.getBuildings()) {
            // A building whose category has no list here, such as a null category, is not shown.
            List<WorkspaceBuilding> buildingList = categorizedBuildings.get(building.getCategory());
            if (buildingList != null) {
                buildingList.add(building);
            }
        }
        
        // 各カテゴリ内を名前順（大文字小文字を区別しない）にソート
        for (List<WorkspaceBuilding> buildingList : categorizedBuildings.values()) {
            buildingList.sort((a, b) -> {
                // A null name sorts as an empty string, so before any named building.
                String nameA = a.getBuildingName() != null ? a.getBuildingName() : "";
                String nameB = b.getBuildingName() != null ? b.getBuildingName() : "";
                return nameA.compareToIgnoreCase(nameB);
            });
        }
    }
    
    private void exitDeleteConfirmMode() {
        // The label is only reset when confirm mode was on, so calling this otherwise does
        // nothing.
        if (deleteConfirmMode) {
            deleteConfirmMode = false;
            deleteButton.m_93666_(Component.m_237115_("simupack.gui.workspace.delete"));
        }
    }
    
    private void openNewBuildingScreen() {
        try {
            // 新しい建物データを作成してBuildingInfoScreenに渡す
            WorkspaceBuilding newBuilding = new WorkspaceBuilding();
            newBuilding.setCategory(WorkspaceBuilding.BuildingCategory.OTHER);
            
            Minecraft.m_91087_().m_91152_(new BuildingInfoScreen(this, pack, newBuilding, true));
        } catch (Exception e) {
            SimuPackMod.LOGGER.error("Failed to open building info screen", e);
        }
    }
    
    private void openEditBuildingScreen() {
        if (selected == null) return;
        
        // 既存の建物を編集するためBuildingInfoScreenを開く
        Minecraft.m_91087_().m_91152_(new BuildingInfoScreen(this, pack, selected));
    }
    
    private void deleteSelected() {
        if (selected == null) return;
        // init runs again afterwards, so the list, total height and scroll limit reflect the
        // removal. scrollOffset is kept, clamped to the new limit.
        WorkspaceManager.getInstance().deleteBuilding(pack, selected);
        selected = null;
        exitDeleteConfirmMode();
        // 再読み込み（initで再計算）; rebuildWidgets clears the old widgets first
        this.m_232761_();
    }
    
    /**
     * Also called on every row click, so picking a row cancels a pending delete confirmation.
     */
    private void updateButtonStates() {
        boolean hasSelected = (selected != null);
        editButton.f_93623_ = hasSelected;
        deleteButton.f_93623_ = hasSelected;
        newButton.f_93623_ = true; // 新規追加は常に有効
        backButton.f_93623_ = true; // 戻るは常に有効
        
        // 選択状態が変わったら削除確認モードを解除
        exitDeleteConfirmMode();
    }
    
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        
        // タイトル
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 15, 0xFFFFFF);
        
        // コンテンツエリアの枠（スクロールボタンと被らない位置）
        int contentEndY = this.f_96544_ + CONTENT_END_Y;
        // The frame spans x 15 to width − 35 and the click handler uses the same bounds, keeping
        // the scroll buttons outside the list area.
        graphics.m_280509_(15, CONTENT_START_Y - 5, this.f_96543_ - 35, contentEndY, 0x22000000);
        // Paired with the m_280618_ call after the list.
        graphics.m_280588_(15, CONTENT_START_Y - 5, this.f_96543_ - 35, contentEndY);
        
        // 建物リスト（カテゴリ分け表示）
        int y = CONTENT_START_Y - scrollOffset;
        
        for (Map.Entry<WorkspaceBuilding.BuildingCategory, List<WorkspaceBuilding>> entry : categorizedBuildings.entrySet()) {
            WorkspaceBuilding.BuildingCategory category = entry.getKey();
            List<WorkspaceBuilding> buildings = entry.getValue();
            
            if (buildings.isEmpty()) continue;
            
            // カテゴリヘッダー
            String categoryName = getCategoryDisplayName(category);
            String header = String.format("%s (%d)", categoryName, buildings.size());
            
            // 表示領域内のみ描画
            if (y + HEADER_HEIGHT >= CONTENT_START_Y) {
                graphics.m_280488_(this.f_96547_, header, 20, y, 0xFFFF00);
            }
            y += HEADER_HEIGHT;
            
            // カテゴリ内の建物をリスト表示
            for (WorkspaceBuilding building : buildings) {
                // 表示領域内のみ描画
                if (y + ROW_HEIGHT >= CONTENT_START_Y && y <= contentEndY) {
                    String buildingText = String.format("  - %s (%s)", 
                        building.getBuildingName(), 
                        building.getBuildingId());
                    
                    // 選択されている建物をハイライト
                    int color = (building == selected) ? 0x00FF00 : 0xFFFFFF;
                    graphics.m_280488_(this.f_96547_, buildingText, 30, y, color);
                }
                y += ROW_HEIGHT;
            }
            
            y += CATEGORY_SPACING; // カテゴリ間のスペース
        }
        
        // コンテンツエリアのクリッピングを解除
        graphics.m_280618_();
        
        // スクロールボタンの有効/無効状態を更新
        int visibleHeight = contentEndY - CONTENT_START_Y;
        // Up is enabled once scrolled at all; when the content fits, total minus visible is zero
        // or less, so Down stays disabled.
        scrollUpButton.f_93623_ = (scrollOffset > 0);
        scrollDownButton.f_93623_ = (scrollOffset < totalContentHeight - visibleHeight);
    }
    
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // マウスホイールでスクロール
        if (delta > 0) {
            scroll(-3);
        } else if (delta < 0) {
            scroll(3);
        }
        return true;
    }
    
    private String getCategoryDisplayName(WorkspaceBuilding.BuildingCategory category) {
        return switch (category) {
            case RESIDENTIAL -> Component.m_237115_("simupack.gui.workspace.buildings.category.residential").getString();
            case COMMERCIAL -> Component.m_237115_("simupack.gui.workspace.buildings.category.commercial").getString();
            case INDUSTRY -> Component.m_237115_("simupack.gui.workspace.buildings.category.industry").getString();
            case PUBLIC -> Component.m_237115_("simupack.gui.workspace.buildings.category.public").getString();
            case OTHER -> Component.m_237115_("simupack.gui.workspace.buildings.category.other").getString();
        };
    }
    
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 can select a row; other buttons go straight to the superclass.
        if (button == 0) {
            int contentEndY = this.f_96544_ + CONTENT_END_Y;
            
            // コンテンツエリア外のクリックは親クラスに任せる
            if (mouseX < 15 || mouseX > this.f_96543_ - 35 ||
                mouseY < CONTENT_START_Y || mouseY > contentEndY) {
                return super.m_6375_(mouseX, mouseY, button);
            }
            
            int y = CONTENT_START_Y - scrollOffset;
            
            // リストアイテムのクリック判定（カテゴリ分け対応）
            for (Map.Entry<WorkspaceBuilding.BuildingCategory, List<WorkspaceBuilding>> entry : categorizedBuildings.entrySet()) {
                List<WorkspaceBuilding> buildings = entry.getValue();
                
                if (buildings.isEmpty()) continue;
                
                y += HEADER_HEIGHT; // カテゴリヘッダー
                
                for (WorkspaceBuilding building : buildings) {
                    // Both row edges are inclusive, so a click exactly on a boundary selects the
                    // upper row; clicks on headers, gaps or left of x 30 match nothing.
                    if (mouseY >= y && mouseY <= y + ROW_HEIGHT && mouseX >= 30) {
                        selected = building;
                        updateButtonStates();
                        
                        // ダブルクリック検出
                        long currentTime = System.currentTimeMillis();
                        // Clicks on the same building at 1000 ms and 1200 ms open the editor; a
                        // double click does not reset lastClickTime.
                        if (building.equals(lastClickedBuilding) && 
                            currentTime - lastClickTime < DOUBLE_CLICK_INTERVAL) {
                            // ダブルクリック→編集画面を開く
                            openEditBuildingScreen();
                        } else {
                            // 初回クリック→選択のみ
                            lastClickTime = currentTime;
                            lastClickedBuilding = building;
                        }
                        
                        return true;
                    }
                    y += ROW_HEIGHT;
                }
                
                y += CATEGORY_SPACING;
            }
        }
        
        // A left click inside the content area that hits no row also ends up here.
        return super.m_6375_(mouseX, mouseY, button);
    }
    
    @Override
    public void m_7379_() {
        // Returns to the parent screen rather than just closing.
        Minecraft.m_91087_().m_91152_(this.parent);
    }
}
