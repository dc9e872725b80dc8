/*
 * Pairs the product list with an integer group index.
 */
package com.zenbevio.csharp;

import java.util.List;

/** The game's price list, read by Gson. */
public class GoogleProductInfo {
    public List<GoogleProduct> inAppProductInfo;
    public int groupIndex;
}
