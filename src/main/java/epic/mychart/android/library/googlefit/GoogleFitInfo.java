/*
 * Holds the settings for linking an external fitness service: allowed data rows, linked devices,
 * link details, sync window and a linking flag. parseXml fills it from a server XML element. The
 * class is Parcelable so it can travel in intents, and writeToParcel and the Parcel constructor
 * must keep the same field order. rowIds is never parsed and is set only through setRowIds.
 */
package epic.mychart.android.library.googlefit;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.utilities.StringUtils2;
import epic.mychart.android.library.utilities.XmlParseUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the information needed for the Google Fit integration.
 */
public class GoogleFitInfo implements IParcelable
{
    private boolean allowExternalAccountLinking;
    /**
     * These lists are final and refilled in place, so references obtained from the getters see
     * later parses.
     */
    private final List<AllowedRowInformation> allowedRows = new ArrayList<>();
    private final List<LinkedDevice> linkedDevices = new ArrayList<>();
    private LinkInformation linkInformation = new LinkInformation();
    private int maxSyncDays;
    private int[] rowIds = null;

    public GoogleFitInfo(){}

    /**
     * Events are read until XmlParseUtil says endTag has been reached. Element names are
     * lowercased, so matching ignores case, and unknown elements are skipped.
     */
    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
    {
        int event;
        do
        {
            event = parser.next();
            if(event == XmlPullParser.START_TAG)
            {
                switch (StringUtils2.toLowerSafe(XmlParseUtil.getElementName(parser)))
                {
                    case "allowedrows":
                        // setAllowedRows reorders the parsed list before storing it.
                        setAllowedRows(XmlParseUtil.<AllowedRowInformation>parseList(parser, "RowInformation", "AllowedRows", AllowedRowInformation.class).getItems());
                        break;
                    case "linkinformation":
                        linkInformation.parseXml(parser, "LinkInformation");
                        break;
                    case "devices":
                        setLinkedDevices(XmlParseUtil.<LinkedDevice>parseList(parser, "Device", "Devices", LinkedDevice.class).getItems());
                        break;
                    case "maxsyncdays":
                        try
                        {
                            // A value that is not a number stores 90. A numeric value of 0 or less
                            // is stored as is, and the getter maps it to 90.
                            setMaxSyncDays(Integer.parseInt(parser.nextText()));
                        }
                        catch(NumberFormatException exc)
                        {
                            setMaxSyncDays(90);
                        }
                        break;
                    case "allowexternalaccountlinking":
                        // Boolean.parseBoolean gives true only for "true" in any case, so every
                        // other value gives false.
                        allowExternalAccountLinking = Boolean.parseBoolean(parser.nextText());
                        break;
                }
            }
        }
        while(XmlParseUtil.shouldContinueParsing(parser, event, endTag));

    }

    /**
     * Clearing and refilling keeps the list instance that getLinkedDevices has already handed out.
     */
    public void setLinkedDevices(List<LinkedDevice> devices)
    {
        linkedDevices.clear();
        linkedDevices.addAll(devices);
    }

    public void setRowIds(int[]rowIds){
        this.rowIds = rowIds;
    }


    public LinkInformation getLinkInformation(){
        return linkInformation;
    }

    public List<LinkedDevice> getLinkedDevices(){
        return linkedDevices;
    }

    public int getMaxSyncDays(){
        // Example: a parsed "-5" is stored as -5 but reported as 90, and a parsed "30" is reported
        // as 30.
        return maxSyncDays > 0 ? maxSyncDays : 90;
    }

    public boolean isExternalAccountLinkingAllowed(){
        return allowExternalAccountLinking;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The flag is written as a one-element boolean array, and the constructor reads it back
        // the same way.
        out.writeBooleanArray(new boolean[]{allowExternalAccountLinking});
        out.writeTypedList(allowedRows);
        out.writeTypedList(linkedDevices);
        out.writeParcelable(linkInformation, flags);
        out.writeInt(maxSyncDays);
        // The length prefix lets the reader size the array before readIntArray. A null or empty
        // array writes only 0.
        if(rowIds != null && rowIds.length > 0){
            out.writeInt(rowIds.length);
            out.writeIntArray(rowIds);
        }else{
            out.writeInt(0);
        }
    }

    public int[] getRowIds(){return rowIds;}

    /**
     * Every read must match writeToParcel in order and type, or every field after the first
     * mismatch is misread.
     */
    public GoogleFitInfo(Parcel parcel)
    {
        boolean[]booleans = new boolean[1];
        parcel.readBooleanArray(booleans);
        allowExternalAccountLinking = booleans[0];
        parcel.readTypedList(allowedRows, AllowedRowInformation.CREATOR);
        parcel.readTypedList(linkedDevices, LinkedDevice.CREATOR);
        linkInformation = parcel.readParcelable(LinkInformation.class.getClassLoader());
        maxSyncDays = parcel.readInt();
        int rowIdLen = parcel.readInt();
        // A length of 0 leaves rowIds null, so an empty array written out comes back as null.
        if(rowIdLen > 0)
        {
            rowIds = new int[rowIdLen];
            parcel.readIntArray(rowIds);
        }
    }

    public static final Parcelable.Creator<GoogleFitInfo> CREATOR = new Parcelable.Creator<GoogleFitInfo>()
    {
        @Override
        public GoogleFitInfo createFromParcel(Parcel in)
        {
            return new GoogleFitInfo(in);
        }

        @Override
        public GoogleFitInfo[] newArray(int size)
        {
            return new GoogleFitInfo[size];
        }
    };

    public List<AllowedRowInformation> getAllowedRows()
    {
        return allowedRows;
    }

    /**
     * Systolic and diastolic rows are held back and appended as a pair at the end only when both
     * are present. Example: [weight, systolic, steps] becomes [weight, steps]. With several rows
     * of one of these types, the last one wins.
     */
    private void setAllowedRows(List<AllowedRowInformation> rows)
    {
        allowedRows.clear();
        AllowedRowInformation sysRow = null, diaRow = null;
        for (AllowedRowInformation row : rows)
        {
            if(row.getDataType() == FlowsheetDataType.SYSTOLIC)
            {
                sysRow = row;
            }
            else if(row.getDataType() == FlowsheetDataType.DIASTOLIC)
            {
                diaRow = row;
            }
            else
            {
                allowedRows.add(row);
            }
        }
        if(sysRow != null && diaRow != null)
        {
            allowedRows.add(sysRow);
            allowedRows.add(diaRow);
        }
    }

    private void setMaxSyncDays(int maxDays)
    {
        maxSyncDays = maxDays;
    }
}
