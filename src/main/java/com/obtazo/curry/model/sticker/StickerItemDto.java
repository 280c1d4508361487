/*
 * Holds one item of the sticker shop as an immutable value: its descriptive text and image paths,
 * the tabs it belongs to, its price fields, its purchase and ownership state, and its flags.
 * Jackson builds an instance through the annotated constructor, matching each JSON property name
 * to a parameter. It writes the instance back through the @JsonProperty getters. Nothing changes
 * after construction. Instances are compared by value over every field in equals and hashCode, so
 * two items decoded from the same JSON compare equal.
 */
package com.obtazo.curry.model.sticker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.rpc.IDataTransferObject;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS)
public class StickerItemDto implements IDataTransferObject {
	private static final long serialVersionUID = 4856105313591487077L;
	private final String code;
	/**
	 * Codes of the shop tabs this item is listed under. StickerShopDto.getStickerItemsByTab
	 * matches against this list, so one item can show in several tabs.
	 */
	private final List<String> tabCodes;
    /**
     * Primitive, so with Jackson's defaults a missing "revision" property reads as 0.
     */
    private final long revision;
    private final String title;
    private final String summary;
    private final String owner;
    private final String thumbnailPath;
    private final List<String> sampleImagePaths;
	/**
	 * The flag fields are primitives. They are always written, even under NON_NULL, and a missing
	 * property reads as false by default.
	 */
	private final boolean newPackage;
    private final boolean canBuy;
    private final boolean canFree;
    private final boolean canGift;
    private final boolean canLimitedTimeOffer;
    
    private final String shopNote;
    private final String productId;
    private final String priceTier;
    private final String priceCurrency;
    /**
     * The price is kept as text exactly as received. Nothing here parses it or checks it against
     * priceTier or priceCurrency.
     */
    private final String price;

    private final boolean purchased;
    private final boolean owned;
    /**
     * Boxed so that "no value" stays null, distinct from 0, and is left out of the JSON under
     * NON_NULL. The same holds for validDays below.
     */
    private final Long ownedStartDate;
    private final Integer validDays;
    
    private final String fortumoNameSuffix;
    private final String fortumoServiceId;
    private final String fortumoInAppSecret;
    
    private final boolean gif;    
    private final String ownerUrl;
    private final String ownerUrlTitle;
    
    @JsonCreator
    public StickerItemDto(@JsonProperty("code")String code,
    					  @JsonProperty("revision") long revision, 
    					  @JsonProperty("tabCodes")List<String> tabCodes,
    					  @JsonProperty("title") String title,
    					  @JsonProperty("summary")String summary,
    					  @JsonProperty("owner")String owner,
    					  @JsonProperty("thumbnailPath")String thumbnailPath,
    					  @JsonProperty("sampleImagePaths")List<String> sampleImagePaths, 
    					  @JsonProperty("newPackage")boolean newPackage,    					    					  
    					  @JsonProperty("canBuy") boolean canBuy,
    					  @JsonProperty("canFree") boolean canFree, 
    					  @JsonProperty("canGift") boolean canGift,
    					  @JsonProperty("canLimitedTimeOffer") boolean canLimitedTimeOffer,
    					  @JsonProperty("shopNote") String shopNote,
						  @JsonProperty("productId") String productId,
						  @JsonProperty("priceTier") String priceTier, 
						  @JsonProperty("priceCurrency") String priceCurrency,
						  @JsonProperty("price") String price,
						  @JsonProperty("purchased") boolean purchased,
						  @JsonProperty("owned") boolean owned, 
						  @JsonProperty("ownedStartDate") Long ownedStartDate,
						  @JsonProperty("validDays") Integer validDays,						  
						  @JsonProperty("fortumoNameSuffix") String fortumoNameSuffix,
						  @JsonProperty("fortumoServiceId") String fortumoServiceId,
						  @JsonProperty("fortumoInAppSecret") String fortumoInAppSecret,
						  @JsonProperty("gif") boolean gif,
						  @JsonProperty("ownerUrl") String ownerUrl,
						  @JsonProperty("ownerUrlTitle") String ownerUrlTitle
    		) {
    	this.code = code;
    	// Both lists are kept by reference, not copied. Later changes the caller makes to them
    	// show through this object and change its hashCode.
    	this.tabCodes = tabCodes;
    	this.revision = revision;
    	this.title = title;
    	this.summary = summary;
    	this.owner = owner;
    	this.thumbnailPath = thumbnailPath;
    	this.sampleImagePaths = sampleImagePaths;
    	this.newPackage = newPackage;
        this.canBuy = canBuy;
        this.canFree = canFree;
        this.canGift = canGift;
        this.canLimitedTimeOffer = canLimitedTimeOffer;
        this.shopNote = shopNote;
        this.productId = productId;
        this.priceTier = priceTier;
        this.priceCurrency = priceCurrency;
        this.price = price;
        this.purchased = purchased;
        this.owned=owned;
        this.ownedStartDate = ownedStartDate;
        this.validDays = validDays;
        this.fortumoNameSuffix = fortumoNameSuffix;
        this.fortumoServiceId = fortumoServiceId;
        this.fortumoInAppSecret = fortumoInAppSecret;
        this.gif = gif;
        this.ownerUrl = ownerUrl;
        this.ownerUrlTitle = ownerUrlTitle;
    }


	/**
	 * The package code that StickerShopDto.getStickerItemByPackageCode compares, through equals,
	 * against the code it is asked for.
	 */
	@JsonProperty
    public final String getCode() {
        return code;
    }

    @JsonProperty
    public final boolean isCanBuy() {
        return canBuy;
    }

    @JsonProperty
    public final boolean isCanFree() {
        return canFree;
    }

    @JsonProperty
    public final boolean isCanGift() {
        return canGift;
    }

    @JsonProperty
    public final Long getOwnedStartDate() {
        return ownedStartDate;
    }

    @JsonProperty
    public final Integer getValidDays() {
        return validDays;
    }

    @JsonProperty
    public final String getOwner() {
        return owner;
    }

    @JsonProperty
    public final String getPrice() {
        return price;
    }

    @JsonProperty
    public final String getPriceCurrency() {
        return priceCurrency;
    }

    @JsonProperty
    public final String getPriceTier() {
        return priceTier;
    }

    @JsonProperty
    public final boolean isPurchased() {
        return purchased;
    }

    @JsonProperty
    public final String getProductId() {
        return productId;
    }

    @JsonProperty
    public final long getRevision() {
        return revision;
    }

    @JsonProperty
    public final List<String>getSampleImagePaths() {
        return sampleImagePaths;
    }

    @JsonProperty
    public final String getSummary() {
        return summary;
    }

    @JsonProperty
    public final String getThumbnailPath() {
        return thumbnailPath;
    }
    
    @JsonProperty
    public final String getTitle() {
        return title;
    }

    @JsonProperty
    public final boolean isNewPackage() {
        return newPackage;
    }

    @JsonProperty
    public final boolean isOwned() {
        return owned;
    }
    
    @JsonProperty    
    public String getShopNote() {
		return shopNote;
	}
    
    @JsonProperty
    public boolean isCanLimitedTimeOffer() {
        return canLimitedTimeOffer;
    }

	/**
	 * Read by StickerShopDto.getStickerItemsByTab, which calls contains on the returned list for
	 * every item.
	 */
	@JsonProperty
    public final List<String> getTabCodes() {
        return tabCodes;
    }


	@JsonProperty
	public String getFortumoNameSuffix() {
		return fortumoNameSuffix;
	}


	@JsonProperty
	public String getFortumoServiceId() {
		return fortumoServiceId;
	}


	@JsonProperty
	public String getFortumoInAppSecret() {
		return fortumoInAppSecret;
	}


	public boolean isGif() {
		return gif;
	}


	public String getOwnerUrl() {
		return ownerUrl;
	}


	public String getOwnerUrlTitle() {
		return ownerUrlTitle;
	}
    
    
	/**
	 * Null references print as the text null, inside the quotes for string fields. So title='null'
	 * cannot be told apart from a title that really is the string "null". The fields print in a
	 * different order than they are declared.
	 */
	@Override
    public String toString() {
        return "StickerItemDto{" +
            "revision=" + revision +
            ", code='" + code + '\'' +
            ", tabCodes=" + tabCodes +
            ", title='" + title + '\'' +
            ", summary='" + summary + '\'' +
            ", owner='" + owner + '\'' +
            ", thumbnailPath='" + thumbnailPath + '\'' +
            ", sampleImagePaths=" + sampleImagePaths +
            ", newPackage=" + newPackage +
            ", canBuy=" + canBuy +
            ", canFree=" + canFree +
            ", canGift=" + canGift +
            ", canLimitedTimeOffer=" + canLimitedTimeOffer +
            ", productId='" + productId + '\'' +
            ", priceTier='" + priceTier + '\'' +
            ", priceCurrency='" + priceCurrency + '\'' +
            ", price='" + price + '\'' +
            ", purchased=" + purchased +
            ", owned=" + owned +
            ", ownedStartDate=" + ownedStartDate + 
            ", validDays=" + validDays +
            ", shopNote='" + shopNote + '\'' +
            ", fortumoNameSuffix='" + fortumoNameSuffix + '\'' +
            ", fortumoServiceId='" + fortumoServiceId + '\'' +
            ", fortumoInAppSecret='" + fortumoInAppSecret + '\'' +
            ", gif=" + gif +
            ", ownerUrl='" + ownerUrl + '\'' +
            ", ownerUrlTitle='" + ownerUrlTitle + '\'' +
            '}';
    }


	/**
	 * Compares every field: the primitives first, then each reference field null-safely, where two
	 * nulls count as equal and null against a value does not. The getClass test means an instance
	 * of a subclass never equals an instance of this class.
	 */
	@Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StickerItemDto that = (StickerItemDto) o;

        if (revision != that.revision) return false;
        if (newPackage != that.newPackage) return false;
        if (canBuy != that.canBuy) return false;
        if (canFree != that.canFree) return false;
        if (canGift != that.canGift) return false;
        if (canLimitedTimeOffer != that.canLimitedTimeOffer) return false;
        if (purchased != that.purchased) return false;
        if (owned != that.owned) return false;
        if (gif != that.gif) return false;
        if (code != null ? !code.equals(that.code) : that.code != null) return false;
        if (tabCodes != null ? !tabCodes.equals(that.tabCodes) : that.tabCodes != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (summary != null ? !summary.equals(that.summary) : that.summary != null) return false;
        if (owner != null ? !owner.equals(that.owner) : that.owner != null) return false;
        if (thumbnailPath != null ? !thumbnailPath.equals(that.thumbnailPath) : that.thumbnailPath != null)
            return false;
        if (sampleImagePaths != null ? !sampleImagePaths.equals(that.sampleImagePaths) : that.sampleImagePaths != null)
            return false;
        if (productId != null ? !productId.equals(that.productId) : that.productId != null) return false;
        if (priceTier != null ? !priceTier.equals(that.priceTier) : that.priceTier != null) return false;
        if (priceCurrency != null ? !priceCurrency.equals(that.priceCurrency) : that.priceCurrency != null)
            return false;
        if (price != null ? !price.equals(that.price) : that.price != null) return false;
        if (ownedStartDate != null ? !ownedStartDate.equals(that.ownedStartDate) : that.ownedStartDate != null)
            return false;
        if (validDays != null ? !validDays.equals(that.validDays) : that.validDays != null) return false;
        if (shopNote != null ? !shopNote.equals(that.shopNote) : that.shopNote != null) return false;
        if (fortumoNameSuffix != null ? !fortumoNameSuffix.equals(that.fortumoNameSuffix) : that.fortumoNameSuffix != null)
            return false;
        if (fortumoServiceId != null ? !fortumoServiceId.equals(that.fortumoServiceId) : that.fortumoServiceId != null)
            return false;
        if (fortumoInAppSecret != null ? !fortumoInAppSecret.equals(that.fortumoInAppSecret) : that.fortumoInAppSecret != null)
            return false;
        if (ownerUrl != null ? !ownerUrl.equals(that.ownerUrl) : that.ownerUrl != null) return false;
        // The outer negation flips the inner test, which is true when the titles differ, so the
        // method returns true only when they match.
        return !(ownerUrlTitle != null ? !ownerUrlTitle.equals(that.ownerUrlTitle) : that.ownerUrlTitle != null);

    }

    /**
     * Mixes in the same fields that equals reads, so equal objects get equal hashes. Each step
     * multiplies the running value by 31 and adds the next field's hash, using 0 for null and 1 or
     * 0 for a boolean.
     */
    @Override
    public int hashCode() {
        // Folds the 64-bit revision into 32 bits by XORing its high half into its low half, giving
        // the same value as Long.hashCode. Revision 5 gives 5, and revision 4294967297 (2^32 + 1)
        // gives 1 ^ 1 = 0.
        int result = (int) (revision ^ (revision >>> 32));
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (tabCodes != null ? tabCodes.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (owner != null ? owner.hashCode() : 0);
        result = 31 * result + (thumbnailPath != null ? thumbnailPath.hashCode() : 0);
        result = 31 * result + (sampleImagePaths != null ? sampleImagePaths.hashCode() : 0);
        result = 31 * result + (newPackage ? 1 : 0);
        result = 31 * result + (canBuy ? 1 : 0);
        result = 31 * result + (canFree ? 1 : 0);
        result = 31 * result + (canGift ? 1 : 0);
        result = 31 * result + (canLimitedTimeOffer ? 1 : 0);
        result = 31 * result + (productId != null ? productId.hashCode() : 0);
        result = 31 * result + (priceTier != null ? priceTier.hashCode() : 0);
        result = 31 * result + (priceCurrency != null ? priceCurrency.hashCode() : 0);
        result = 31 * result + (price != null ? price.hashCode() : 0);
        result = 31 * result + (purchased ? 1 : 0);
        result = 31 * result + (owned ? 1 : 0);
        result = 31 * result + (ownedStartDate != null ? ownedStartDate.hashCode() : 0);
        result = 31 * result + (validDays != null ? validDays.hashCode() : 0);
        result = 31 * result + (shopNote != null ? shopNote.hashCode() : 0);
        result = 31 * result + (fortumoNameSuffix != null ? fortumoNameSuffix.hashCode() : 0);
        result = 31 * result + (fortumoServiceId != null ? fortumoServiceId.hashCode() : 0);
        result = 31 * result + (fortumoInAppSecret != null ? fortumoInAppSecret.hashCode() : 0);
        result = 31 * result + (gif ? 1 : 0);
        result = 31 * result + (ownerUrl != null ? ownerUrl.hashCode() : 0);
        result = 31 * result + (ownerUrlTitle != null ? ownerUrlTitle.hashCode() : 0);
        return result;
    }
}
