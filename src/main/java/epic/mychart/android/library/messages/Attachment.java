/*
 * Holds an attachment's name, extension and raw bytes, taken from XML (with Base64 content) or
 * from a Parcel. setContext must run before getFile or getLocation return anything, since outside
 * unparceling it is the only place the file is set; createThumbnail likewise fills the thumbnail.
 * getType and getFileName derive from the extension alone, never from the bytes.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtils2;
import epic.mychart.android.library.utilities.XmlParseUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * A file sent with a message or kept in the document center: its name, extension and content.
 * Given a context, the content is written to a file of the app's cache, which viewers open.
 */
public class Attachment implements IParcelable {
    public enum AttachmentType {
        UNKNOWN, IMAGE, VIDEO, PDF
    }

    private String name = "";
    private String extension = "";
    private byte[] content;
    private File file;
    private Bitmap thumbnail;

    public Attachment() {
    }

    public Attachment(String name, String extension, byte[] content) {
        this.name = name;
        this.extension = extension;
        this.content = content;
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), elementName)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = XmlParseUtil.getElementName(parser);
            if (tag.equalsIgnoreCase("Name")) {
                name = parser.nextText();
            } else if (tag.equalsIgnoreCase("Extension")) {
                extension = parser.nextText();
            } else if (tag.equalsIgnoreCase("Content")) {
                // Decoded with Base64.DEFAULT; malformed Base64 throws IllegalArgumentException
                // out of parseXml.
                content = Base64.decode(parser.nextText(), Base64.DEFAULT);
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getFileName() {
        // For name "scan" and extension "pdf" gives "scan.pdf"; an empty extension gives just
        // "scan", with no dot.
        return StringUtils2.isEmpty(extension) ? name : name + "." + extension;
    }

    public byte[] getContent() {
        return content;
    }

    public AttachmentType getType() {
        // The comparison is on the lowercased extension, so "JPG" and "jpg" both give IMAGE; an
        // empty or unlisted extension such as "docx" gives UNKNOWN.
        switch (StringUtils2.toLowerSafe(extension).toLowerCase(Locale.US)) {
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
                return AttachmentType.IMAGE;
            case "mp4":
            case "3gp":
            case "mov":
                return AttachmentType.VIDEO;
            case "pdf":
                return AttachmentType.PDF;
            default:
                return AttachmentType.UNKNOWN;
        }
    }

    /** Writes the content to a file of the app's cache; without content there is no file. */
    public void setContext(Context context) {
        if (content == null) {
            return;
        }
        // Every attachment goes in the same attachments folder of the cache, so two attachments
        // with the same file name write to the same file and the later one wins.
        File folder = new File(context.getCacheDir(), "attachments");
        // Taking getName of the File keeps only the last path segment, so a name such as "a/b.png"
        // is written as "b.png" inside the folder.
        File target = new File(folder, new File(getFileName()).getName());
        // If the folder neither exists nor can be created, nothing is written and file keeps its
        // previous value.
        if ((folder.isDirectory() || folder.mkdirs())) {
            try (FileOutputStream out = new FileOutputStream(target)) {
                out.write(content);
                // Set only after the write completes; on an IOException the stack trace is printed
                // and file is left unchanged.
                file = target;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** The file holding the content, once a context was given. */
    public File getFile() {
        return file;
    }

    public String getLocation() {
        return file == null ? null : file.getAbsolutePath();
    }

    /** A small picture of an image attachment (none for other kinds). */
    public void createThumbnail(Context context) {
        if (getType() != AttachmentType.IMAGE || content == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes every fourth pixel in each direction, so a 2000x1600 image gives a 500x400
        // thumbnail; decodeByteArray returns null for bytes it can't decode.
        options.inSampleSize = 4;
        thumbnail = BitmapFactory.decodeByteArray(content, 0, content.length, options);
    }

    public Bitmap getThumbnail(Context context) {
        return thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(extension);
        dest.writeByteArray(content);
        // The file's path travels instead of the file; the thumbnail is not written, so an
        // unparceled copy has none until createThumbnail runs again.
        dest.writeString(getLocation());
    }

    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so name, extension and content are read in
            // the order writeToParcel wrote them.
            Attachment attachment = new Attachment(in.readString(), in.readString(), in.createByteArray());
            String location = in.readString();
            attachment.file = location == null ? null : new File(location);
            return attachment;
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
