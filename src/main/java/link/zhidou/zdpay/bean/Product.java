package link.zhidou.zdpay.bean;

import android.content.Context;

import com.google.gson.Gson;

/**
 * 产品价格, cached by product id in the app's preferences.
 */
public class Product {
    private static final String PREFS = "zdpay_products";
    public String productId;
    public String formattedPrice;
    public long priceAmountMicros;
    public String currencyCode;

    public Product(String productId, String formattedPrice, long priceAmountMicros, String currencyCode) {
        this.productId = productId;
        this.formattedPrice = formattedPrice;
        this.priceAmountMicros = priceAmountMicros;
        this.currencyCode = currencyCode;
    }

    /**
     * The cached product, or null when it was never saved.
     */
    public static Product get(Context context, String productId) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(productId, null);
        return json == null ? null : new Gson().fromJson(json, Product.class);
    }

    /**
     * Caches the product under its id.
     */
    public static void save(Context context, Product product) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(product.productId, new Gson().toJson(product)).apply();
    }
}
