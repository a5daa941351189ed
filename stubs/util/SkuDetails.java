/*
 * Stand-in for the store billing client's SkuDetails: the store's price of one SKU, as listed in
 * the stand-in store's catalogue (stubs/util/catalogue.properties).
 */
package util;

public class SkuDetails {

    String mSku;
    long mPriceAmountMicros;
    String mPriceCurrencyCode;

    public SkuDetails(String sku, long priceAmountMicros, String priceCurrencyCode) {
        mSku = sku;
        mPriceAmountMicros = priceAmountMicros;
        mPriceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return mSku;
    }

    /** Price in micros: 1,000,000 micros is one currency unit. */
    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
