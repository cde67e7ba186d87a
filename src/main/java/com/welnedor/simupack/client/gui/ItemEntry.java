/*
 * Captures one item's registry id, translated name, a one-item stack, maximum stack size and
 * whether it is a block item, all fixed at construction. Equality and hashing use only the
 * registry id, so two entries built from the same item are equal and work as the same set member
 * or map key.
 */
package com.welnedor.simupack.client.gui;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 物品条目信息类
 */
public class ItemEntry {
    private final Item item;
    private final ResourceLocation registryName;
    private final String localName;
    private final ItemStack itemStack;
    private final int maxStackSize;
    private final boolean isBlock;
    
    public ItemEntry(Item item) {
        this.item = item;
        // Looked up once here; getRegistryName returns this same value.
        this.registryName = BuiltInRegistries.f_257033_.m_7981_(item);
        // Converted to plain text once here, not on each call.
        this.localName = item.m_41466_().getString();
        // One stack built here and returned by every getItemStack call.
        this.itemStack = new ItemStack(item);
        this.maxStackSize = item.m_41459_();
        this.isBlock = item instanceof BlockItem; // 判断是否是方块物品
    }
    
    public Item getItem() {
        return item;
    }
    
    public ResourceLocation getRegistryName() {
        return registryName;
    }
    
    public String getLocalName() {
        return localName;
    }
    
    public ItemStack getItemStack() {
        return itemStack;
    }
    
    public int getMaxStackSize() {
        return maxStackSize;
    }
    
    public boolean isBlock() {
        return isBlock;
    }
    
    /**
     * 按注册名比较
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ItemEntry that = (ItemEntry) obj;
        // Other fields are not compared, which keeps equals consistent with hashCode.
        return registryName.equals(that.registryName);
    }
    
    @Override
    public int hashCode() {
        return registryName.hashCode();
    }
}
