/*
 * Holds the top-level sticker catalog: a version number and revision, an upgrade notice, the list
 * of categories, a map of package-code lists that governs sending, and a list of package codes to
 * hide. Jackson builds it by property name through the annotated constructor. It writes the
 * catalog through the @JsonProperty getters, dropping null fields and tagging the class name.
 * canSend and canVisible are the two lookups by package code; both read through the getters and
 * scan their lists linearly.
 */
package com.obtazo.curry.model.sticker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.rpc.IDataTransferObject;

import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS)
public class StickerRootDto implements IDataTransferObject{
	private static final long serialVersionUID = 6281805671084943186L;
	private final int stickerVersion;
    private final long revision;
    private final String upgradeNotice;
    private final List<StickerCategoryDto> categories;
    private final Map<String, List<String>> canSends;
    private final List<String> canNotVisiblePackageCodes;
    
    @JsonCreator
	public StickerRootDto(@JsonProperty("stickerVersion")int stickerVersion, 
						  @JsonProperty("revision") long revision,
						  @JsonProperty("upgradeNotice") String upgradeNotice,
						  @JsonProperty("categories") List<StickerCategoryDto> categories,
						  @JsonProperty("canSends") Map<String, List<String>> canSends,
						  @JsonProperty("canNotVisiblePackageCodes") List<String> canNotVisiblePackageCodes) {
		super();
		this.stickerVersion = stickerVersion;
		this.revision = revision;
		this.upgradeNotice = upgradeNotice;
		this.categories = categories;
		this.canSends = canSends;
		this.canNotVisiblePackageCodes = canNotVisiblePackageCodes;
	}
    
    /**
     * Returns true if the code appears in any of the map's lists. The keys are never consulted, so
     * a code listed under any key counts. An empty map, or one whose lists never hold the code,
     * gives false. Example: {"a": ["p1"], "b": ["p2"]} gives true for "p2" and false for "p3".
     */
    public boolean canSend(String packageCode){
    	for(List<String> packageCodes: getCanSends().values()){
    		if(packageCodes.contains(packageCode)){
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * A null hidden list means every package is visible. Otherwise a code is visible unless it is
     * listed: with ["p1"], canVisible("p1") is false and canVisible("p2") is true.
     */
    public boolean canVisible(String packageCode){
    	return getCanNotVisiblePackageCodes() == null || !getCanNotVisiblePackageCodes().contains(packageCode);
	}
	
	/**
	 * Compares all six fields, the reference fields null-safely, so two nulls count as equal. The
	 * getClass test keeps subclass instances from ever matching.
	 */
	@Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        StickerRootDto other = (StickerRootDto) obj;
        if (canNotVisiblePackageCodes == null) {
            if (other.canNotVisiblePackageCodes != null) return false;
        } else if (!canNotVisiblePackageCodes.equals(other.canNotVisiblePackageCodes)) return false;
        if (canSends == null) {
            if (other.canSends != null) return false;
        } else if (!canSends.equals(other.canSends)) return false;
        if (categories == null) {
            if (other.categories != null) return false;
        } else if (!categories.equals(other.categories)) return false;
        if (revision != other.revision) return false;
        if (stickerVersion != other.stickerVersion) return false;
        if (upgradeNotice == null) {
            if (other.upgradeNotice != null) return false;
        } else if (!upgradeNotice.equals(other.upgradeNotice)) return false;
        return true;
    }

    @JsonProperty
    public final List<StickerCategoryDto> getCategories() {
        return categories;
    }

    @JsonProperty
    public final List<String> getCanNotVisiblePackageCodes() {
        return canNotVisiblePackageCodes;
	}
	
	@JsonProperty
    public final Map<String, List<String> > getCanSends() {
        return canSends;
    }
	
	@JsonProperty
    public final long getRevision() {
        return revision;
    }
	
	@JsonProperty
    public final int getStickerVersion() {
        return stickerVersion;
    }

    @JsonProperty
    public final String getUpgradeNotice() {
        return upgradeNotice;
    }

	/**
	 * Starts at 1 and folds in the same six fields that equals uses, multiplying by 31 at each
	 * step, so equal catalogs hash alike. The revision is reduced to 32 bits the same way
	 * Long.hashCode does it.
	 */
	@Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((canNotVisiblePackageCodes == null) ? 0 : canNotVisiblePackageCodes.hashCode());
        result = prime * result + ((canSends == null) ? 0 : canSends.hashCode());
        result = prime * result + ((categories == null) ? 0 : categories.hashCode());
        result = prime * result + (int) (revision ^ (revision >>> 32));
        result = prime * result + stickerVersion;
        result = prime * result + ((upgradeNotice == null) ? 0 : upgradeNotice.hashCode());
        return result;
    }
	
	@Override
	public String toString() {
		return "StickerRootDto [stickerVersion=" + stickerVersion + ", revision=" + revision + ", upgradeNotice=" + upgradeNotice + ", categories="
				+ categories + ", canSends=" + canSends + ", canNotVisiblePackageCodes=" + canNotVisiblePackageCodes + "]";
	}
    
}
