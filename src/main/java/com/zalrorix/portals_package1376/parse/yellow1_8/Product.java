package com.zalrorix.portals_package1376.parse.yellow1_8;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 产品：filled from the portal1.8 product element and from the portal1.4/2.5 Product element
 * (enterpriseName and IsVip only come in the latter). Parcelable because the product screen
 * receives a list of them through putParcelableArrayListExtra; Serializable because search results
 * carry them inside a serialized entity. productPic and IsVip start as "" because screens split or
 * compare them without a null check.
 */
public class Product implements Parcelable, Serializable {

	/**
	 * Fixed so serialized search results stay readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private String productId;
	private String productName;
	/**
	 * A null written to a parcel comes back null, so this "" default holds only for objects built
	 * with the no-argument constructor.
	 */
	private String productPic = "";
	private String productIntro;
	private String productRemark;
	private String productPrice;
	private String enterpriseName;
	private String IsVip = "";

	public Product() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; a new field must go in the same place in
	 * both.
	 */
	private Product(Parcel in) {
		productId = in.readString();
		productName = in.readString();
		productPic = in.readString();
		productIntro = in.readString();
		productRemark = in.readString();
		productPrice = in.readString();
		enterpriseName = in.readString();
		IsVip = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productId);
		dest.writeString(productName);
		dest.writeString(productPic);
		dest.writeString(productIntro);
		dest.writeString(productRemark);
		dest.writeString(productPrice);
		dest.writeString(enterpriseName);
		dest.writeString(IsVip);
	}

	@Override
	public int describeContents() {
		// Nothing here needs a special contents flag, such as a file descriptor.
		return 0;
	}

	/**
	 * Android finds this by the name CREATOR when unparceling, so it must stay public static
	 * final.
	 */
	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
		@Override
		public Product createFromParcel(Parcel in) {
			return new Product(in);
		}

		@Override
		public Product[] newArray(int size) {
			return new Product[size];
		}
	};

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductPic() {
		return productPic;
	}

	public void setProductPic(String productPic) {
		this.productPic = productPic;
	}

	public String getProductIntro() {
		return productIntro;
	}

	public void setProductIntro(String productIntro) {
		this.productIntro = productIntro;
	}

	public String getProductRemark() {
		return productRemark;
	}

	public void setProductRemark(String productRemark) {
		this.productRemark = productRemark;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public String getIsVip() {
		return IsVip;
	}

	public void setIsVip(String isVip) {
		IsVip = isVip;
	}

}
