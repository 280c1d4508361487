/*
 * Holds the sticker shop: its version, revision, upgrade notice, tabs, and the full list of shop
 * items. Jackson builds it by property name through the annotated constructor and writes it
 * through the @JsonProperty getters, leaving out nulls and tagging the class. The two lookup
 * methods both read the items list: one finds an item by its package code, and the other collects
 * the items that list a given tab code.
 */
package com.obtazo.curry.model.sticker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.rpc.IDataTransferObject;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS)
public class StickerShopDto implements IDataTransferObject{
	private static final long serialVersionUID = 6281805671084943186L;
	private final int stickerVersion;
    private final long revision;
    private final String upgradeNotice;
    private final List<StickerTabDto> tabs;
    private final List<StickerItemDto> items;
    
    @JsonCreator
	public StickerShopDto(@JsonProperty("stickerVersion")int stickerVersion, 
						  @JsonProperty("revision") long revision,
						  @JsonProperty("upgradeNotice") String upgradeNotice,
						  @JsonProperty("tabs") List<StickerTabDto> tabs,
						  @JsonProperty("items") List<StickerItemDto> items) {
		super();
		this.stickerVersion = stickerVersion;
		this.revision = revision;
		this.upgradeNotice = upgradeNotice;
		this.tabs = tabs;
		this.items = items;
		
	}
	
    

	@Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        StickerShopDto other = (StickerShopDto) obj;
        if (items == null) {
            if (other.items != null) return false;
        } else if (!items.equals(other.items)) return false;
        if (revision != other.revision) return false;
        if (stickerVersion != other.stickerVersion) return false;
        if (tabs == null) {
            if (other.tabs != null) return false;
        } else if (!tabs.equals(other.tabs)) return false;
        if (upgradeNotice == null) {
            if (other.upgradeNotice != null) return false;
        } else if (!upgradeNotice.equals(other.upgradeNotice)) return false;
        return true;
    }
    
    @JsonProperty
    public final List<StickerItemDto> getItems() {
        return items;
    }
    
    @JsonProperty
    public final long getRevision() {
        return revision;
    }
    
    /**
     * Scans the items in list order and returns the first one whose getCode equals the argument,
     * so with duplicate codes the earlier item wins. Returns null when nothing matches.
     */
    public StickerItemDto getStickerItemByPackageCode(String packageCode){
    	for(StickerItemDto item : getItems()){
    		if(item.getCode().equals(packageCode)){
    			return item;
    		}
    	}
    	return null;
    }
    
    /**
     * Builds a new list on every call, in the order of getItems, holding each item whose tabCodes
     * contain the given code. An item listed under two tabs appears in both results, and an
     * unknown tab gives an empty list.
     */
    public List<StickerItemDto> getStickerItemsByTab(String tabCode){
    	// This local list shadows the items field. The loop below reads the field through
    	// getItems(), not this list.
    	List<StickerItemDto> items = new ArrayList<StickerItemDto>();
    	for(StickerItemDto stickerItemDto : getItems()){
    		if(stickerItemDto.getTabCodes().contains(tabCode)){
    			items.add(stickerItemDto);
    		}
    	}
    	return items;
    }
    
    @JsonProperty
    public final int getStickerVersion() {
        return stickerVersion;
    }
    
    @JsonProperty
    public final List<StickerTabDto> getTabs() {
        return tabs;
    }
    
    @JsonProperty
    public final String getUpgradeNotice() {
        return upgradeNotice;
    }
    
    /**
     * Folds in the same five fields that equals compares, so equal shops hash alike. The items and
     * tabs contribute List hashes, which depend on element order.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((items == null) ? 0 : items.hashCode());
        result = prime * result + (int) (revision ^ (revision >>> 32));
        result = prime * result + stickerVersion;
        result = prime * result + ((tabs == null) ? 0 : tabs.hashCode());
        result = prime * result + ((upgradeNotice == null) ? 0 : upgradeNotice.hashCode());
        return result;
    }
	
	@Override
	public String toString() {
		return "StickerShopDto [stickerVersion=" + stickerVersion + ", revision=" + revision + ", upgradeNotice=" + upgradeNotice + ", tabs=" + tabs + ", items="
				+ items + "]";
	}
    
}
