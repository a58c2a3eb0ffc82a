/*
 * Holds one billing product parsed from a JSON object string and remembers the item type it was
 * listed under. The constructor throws JSONException when the text is not a JSON object; a missing
 * key gives an empty string, since optString returns "" for it. toString returns the raw JSON.
 */
package ru.zalritia.android.geocam.billing;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails
{
  String itemType;
  String json;
  String productId;
  String type;
  String price;

  String title;
  String description;

public SkuDetails(String itemType, String json)
    throws JSONException
{
  this.itemType = itemType;
  this.json = json;
  JSONObject o = new JSONObject(this.json);
  this.productId = o.optString("productId");
  this.type = o.optString("type");
  this.price = o.optString("price");
  this.title = o.optString("title");
  this.description = o.optString("description");
}

@Override
public final String toString()
{
  return "SkuDetails:" + this.json;
}
}
