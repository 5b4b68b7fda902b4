/*
 * Gson-shaped cache of product ids, split into in-app and subscription lists; each item holds only
 * its sku.
 */
package model;

import java.util.List;

public class ProductCache {
    public ProductList productList;

    public static class ProductItem {
        public String sku;
    }

    public static class ProductList {
        public List<ProductItem> iapItems;
        public List<ProductItem> subscriptionItems;
    }
}
