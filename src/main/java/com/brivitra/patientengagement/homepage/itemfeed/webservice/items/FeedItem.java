/*
 * Models a server-sent feed card and routes its JSON to the right card class. Whenever Gson reads
 * a FeedItem it goes through the @JsonAdapter factory. The factory buffers the whole object, reads
 * its "ItemType" and hands the tree to UpcomingVisitFeedItem, FastPassFeedItem or the plain
 * reflective reader. The card's three actions are also what FeedActionButtonsControl's
 * ActionHandler asks for.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A card of the feed sent by the server: its title, text, icon and up to three actions. The
 * "ItemType" field picks the subclass a card is read as.
 */
@JsonAdapter(FeedItem.ItemTypeAdapterFactory.class)
public class FeedItem extends AbstractFeedItem implements FeedActionButtonsControl.ActionHandler {
    @SerializedName("ItemType")
    private String itemType;

    @SerializedName("TitleDisplayText")
    private String titleDisplayText;

    @SerializedName("BodyDisplayText")
    private String bodyDisplayText;

    @SerializedName("IconKey")
    private String iconKey;

    @SerializedName("PrimaryAction")
    private Action primaryAction;

    @SerializedName("SecondaryAction")
    private Action secondaryAction;

    @SerializedName("TertiaryAction")
    private Action tertiaryAction;

    public FeedItem() {
    }

    public String getTitleDisplayText() {
        return titleDisplayText;
    }

    public String getBodyDisplayText() {
        return bodyDisplayText;
    }

    public String getIconKey() {
        return iconKey;
    }

    @Override
    public Action getPrimaryAction() {
        return primaryAction;
    }

    @Override
    public Action getSecondaryAction() {
        return secondaryAction;
    }

    @Override
    public Action getTertiaryAction() {
        return tertiaryAction;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_cell;
    }

    /**
     * Reads a card as the subclass its "ItemType" names; any other type is a plain FeedItem.
     */
    static class ItemTypeAdapterFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
            // Only the exact FeedItem type is claimed here. Subclasses get null, so the fromJson
            // calls below read them with Gson's ordinary adapters instead of looping back into
            // this one.
            if (type.getRawType() != FeedItem.class) {
                return null;
            }
            // The delegate is the adapter Gson would use without this factory. Plain cards and
            // writes go through it, so they skip the type check rather than recursing into this
            // factory.
            final TypeAdapter<FeedItem> plain = gson.getDelegateAdapter(this, TypeToken.get(FeedItem.class));
            return (TypeAdapter<T>) new TypeAdapter<FeedItem>() {
                @Override
                public void write(JsonWriter out, FeedItem value) throws IOException {
                    plain.write(out, value);
                }

                @Override
                public FeedItem read(JsonReader in) throws IOException {
                    // The element is parsed whole first, because its "ItemType" has to be seen
                    // before a class is chosen and the stream cannot be rewound.
                    JsonElement json = JsonParser.parseReader(in);
                    if (!json.isJsonObject()) {
                        // A JSON null, array or primitive gives a null card.
                        return null;
                    }
                    JsonElement itemType = ((JsonObject) json).get("ItemType");
                    // A missing or JSON-null ItemType becomes "", and a number such as 3 becomes
                    // "3"; both fall through to a plain FeedItem.
                    String name = itemType == null || itemType.isJsonNull() ? "" : itemType.getAsString();
                    if (name.equals("UpcomingVisit")) {
                        return gson.fromJson(json, UpcomingVisitFeedItem.class);
                    } else if (name.equals("FastPass")) {
                        return gson.fromJson(json, FastPassFeedItem.class);
                    }
                    return plain.fromJsonTree(json);
                }
            };
        }
    }
}
