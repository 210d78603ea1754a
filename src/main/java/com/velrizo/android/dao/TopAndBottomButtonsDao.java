/*
 * Loads the navigation items for the current region and splits them into two button lists: one
 * ButtonModel per top-level item, and one per sub-item across all top-level items. getItemsStatus
 * requests the items and keeps the Payload array when ResponseCode is "200". getItems then walks
 * that array and returns a new Channels on each call. Sub-items all share one flat list and point
 * back to their parent through ParentID.
 */
package com.velrizo.android.dao;

import com.velrizo.android.model.ButtonModel;
import com.velrizo.android.model.Channels;
import com.velrizo.android.parser.JSONParser;
import com.velrizo.android.util.JsonObjectFunctions;
import com.velrizo.android.util.PreferenceDao;
import com.velrizo.android.util.Print;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopAndBottomButtonsDao {

    /**
     * Starting empty means a getItems(true) call before any successful request yields Channels
     * with two empty lists instead of throwing.
     */
    private JSONObject jsonObject = new JSONObject();
    private JSONArray jsonArray = new JSONArray();


    private Print print = new Print(false, "TopAndBottomButtonsDao");

    /**
     * Pass the result of getItemsStatus; false yields a Channels with only the error message set.
     */
    public Channels getItems(boolean eventSuccess) {

        Channels channels = new Channels();
        ArrayList<ButtonModel> firstButtonList = new ArrayList<>();
        ArrayList<ButtonModel> secondButtonList = new ArrayList<>();

        try {
            if (eventSuccess) {

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectForButtons =
                            JsonObjectFunctions.getObjectFromArray(jsonArray, i);

                    String id = JsonObjectFunctions.getStringValue(jsonObjectForButtons, "ID");
                    String name = JsonObjectFunctions.getStringValue(jsonObjectForButtons, "Name");
                    String regionID = JsonObjectFunctions.getStringValue(jsonObjectForButtons, "RegionID");
                    // An item without a Region object or without its Slug or IsSelectable key
                    // makes this throw, which aborts the parse of every remaining item.
                    String regionSlug = JsonObjectFunctions.getJsonObjectFromObject(jsonObjectForButtons, "Region").getString("Slug");
                    String regionSelectable = JsonObjectFunctions.getJsonObjectFromObject(jsonObjectForButtons, "Region").getString("IsSelectable");

                    JSONArray subNavigationItems = JsonObjectFunctions.getArrayFromObject(jsonObjectForButtons, "SubNavigationItems");

                    ButtonModel searchTermNavigationItem = new ButtonModel();

                    // Sub-items are appended to the shared second list in the order they appear
                    // under their parents, e.g. P1 with s1, s2 and P2 with s3 give [s1, s2, s3].
                    for(int k=0; k<subNavigationItems.length(); k++) {
                        JSONObject jsonObjectForSubNavigationItems =
                                JsonObjectFunctions.getObjectFromArray(subNavigationItems, k);

                        String subMenuID = JsonObjectFunctions.getStringValue(jsonObjectForSubNavigationItems, "ID");
                        String subMenuName = JsonObjectFunctions.getStringValue(jsonObjectForSubNavigationItems, "Name");
                        String subMenuLinkText = JsonObjectFunctions.getStringValue(jsonObjectForSubNavigationItems, "LinkText");
                        String subMenuRegionSlug = JsonObjectFunctions.getJsonObjectFromObject(jsonObjectForSubNavigationItems, "Region").getString("Slug");
                        String subMenuShowMap = JsonObjectFunctions.getStringValue(jsonObjectForSubNavigationItems, "MapViewEnabled");

                        ButtonModel buttonSubModel = new ButtonModel();

                        buttonSubModel.Id = subMenuID;
                        buttonSubModel.Name = subMenuName;
                        buttonSubModel.LinkText = subMenuLinkText;
                        // A sub-item takes its parent's RegionID but the Slug of its own Region
                        // object.
                        buttonSubModel.RegionId = regionID;
                        buttonSubModel.mapViewEnabled = subMenuShowMap;
                        buttonSubModel.Slug = subMenuRegionSlug;
                        // ParentID is the only link from a sub-item back to its parent in the flat
                        // list.
                        buttonSubModel.ParentID = id;

                        secondButtonList.add(buttonSubModel);
                    }

                    searchTermNavigationItem.Id = id;
                    searchTermNavigationItem.Name = name;
                    searchTermNavigationItem.RegionId = regionID;
                    searchTermNavigationItem.Slug = regionSlug;
                    searchTermNavigationItem.isSelectable = regionSelectable;

                    firstButtonList.add(searchTermNavigationItem);
                }

                // Attached only after every item has parsed, so when parsing throws the caller
                // never sees a partly filled list.
                channels.firstScrollButtonList = firstButtonList;
                channels.secondScrollButtonList = secondButtonList;

            } else {
                channels.error = "Bir Hata Oluştu!";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return channels;
    }

    public boolean getItemsStatus() {
        boolean success;

        try
        {
            //CREATE JSONPARSER CLASS.
            JSONParser jsonParser = new JSONParser();

            //REQUEST RESULT.

            print.log("request : https://api.dealsite.example/v1/sitenavigationitems/" + PreferenceDao.getRegionID());

            // The region ID from preferences selects which region's navigation is returned.
            jsonObject = jsonParser.getJSONFromUrl("https://api.dealsite.example/v1/sitenavigationitems/" + PreferenceDao.getRegionID());

            print.log("result : " + jsonObject.toString());

            //CHECK RESPONSE CODE FOR SUCCESS.
            if (JsonObjectFunctions.getStringValue(jsonObject, "ResponseCode").equals("200"))
            {
                //SET VARIABLES.
                jsonArray = JsonObjectFunctions.getArrayFromObject(jsonObject, "Payload");

                //STATUS : SUCCESS
                success = true;
            }
            else
            {
                //STATUS : NOT SUCCESS - NO DATA.
                success = false;
            }

        } catch(Exception e) {
            e.printStackTrace();
            //STATUS : TECHNICAL PROBLEM.
            success = false;
        }

        return success;
    }
}
