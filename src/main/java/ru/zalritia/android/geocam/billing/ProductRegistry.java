/*
 * Looks up billing products: findProduct returns the entry stored under a product id, or null if
 * there is none. productsOf walks the same map and collects the price strings of every product
 * whose item type matches, in the map's own order.
 */
package ru.zalritia.android.geocam.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ProductRegistry {
    Map productsByName = new HashMap();
    Map productsById = new HashMap();

    ProductRegistry() {
    }

    public final SkuDetails findProduct(String productId)
    {
        return (SkuDetails)productsById.get(productId);
    }

    final List productsOf(String itemType)
    {
        List prices = new ArrayList();
        Iterator iterator = productsById.values().iterator();
        while (true)
        {
            if (!iterator.hasNext())
                return prices;
            SkuDetails product = (SkuDetails)iterator.next();
            if (product.itemType.equals(itemType))
            	prices.add(product.price);
        }
    }
}
