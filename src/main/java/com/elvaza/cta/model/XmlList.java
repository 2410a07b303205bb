/*
 * Keeps an ordered list of string maps and loads or saves it as XML, where each entry is an
 * element named by root whose child elements hold its fields. Subclasses fix the root name and
 * field tags and choose the file name. readFile and readString feed parse, writeFile feeds write,
 * and the list methods edit data in between. Because parse replaces the in-memory list, edits that
 * were not written are lost on the next read.
 */
package com.elvaza.cta.model;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.elvaza.cta.utils.IOHelper;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XmlList implements Serializable {
    private static final long serialVersionUID = 1464158326691419330L;
    private static final String TAG = "XmlList";

    private String root;
    private List<String> tags;
    private ArrayList<HashMap<String, String>> data;

    public XmlList(String root, String[] tags) {
        this.root = root;
        // Only these element names are captured when parsing; write, by contrast, emits whatever
        // keys an entry holds.
        this.tags = Arrays.asList(tags);
        data = new ArrayList<HashMap<String, String>>();
    }

    private void parse(InputStream in) {
        // Starts from an empty list so a read replaces the contents rather than appending to them.
        data.clear();

        try {
            XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = xppf.newPullParser();

            xpp.setInput(new InputStreamReader(in));

            String tag = null;
            HashMap<String, String> entry = null;
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    // An element named root opens a new entry, and a listed tag marks which field
                    // the following text belongs to.
                    if (xpp.getName().equals(root))
                        entry = new HashMap<String, String>();
                    else if (tags.contains(xpp.getName()))
                        tag = xpp.getName();
                    break;
                case XmlPullParser.TEXT:
                    // Text is stored only inside an entry and a listed tag, so whitespace between
                    // elements and the text of unknown tags are dropped.
                    if (entry != null && tag != null)
                        entry.put(tag, xpp.getText());
                    break;
                case XmlPullParser.END_TAG:
                    // Closing root commits the entry; closing a field clears tag so later text is
                    // not assigned to it.
                    if (xpp.getName().equals(root)) {
                        data.add(entry);
                        entry = null;
                    } else if (tags.contains(xpp.getName()))
                        tag = null;
                    break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // On a malformed document, the entries completed before the error stay in data and the
            // error is only logged.
            Log.e(TAG, "XmlPullParserException", e);
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
        } finally {
            // The stream is closed whether or not parsing succeeded, so callers hand ownership of
            // it to this method.
            try {
                in.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException", e);
            }
        }
    }

    private void write(FileOutputStream fos) {
        try {
            XmlSerializer serializer = Xml.newSerializer();

            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument(null, true);

            // Each entry becomes one root-named element with one child per key; child order
            // follows HashMap iteration, not the order of the tags array.
            for (HashMap<String, String> entry : data) {
                serializer.startTag(null, root);
                for (String key : entry.keySet()) {
                    serializer.startTag(null, key);
                    serializer.text(entry.get(key));
                    serializer.endTag(null, key);
                }
                serializer.endTag(null, root);
            }

            serializer.endDocument();
            serializer.flush();
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
        } finally {
            // The stream is always closed here, so each FileOutputStream passed in can be written
            // only once.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException", e);
                }
            }
        }
    }

    public boolean readString(String string) {
        try {
            InputStream in = new ByteArrayInputStream(string.getBytes("UTF-8"));
            parse(in);
            return true;
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    /**
     * Tries the app's internal file first and the external file only when no internal stream is
     * returned; the result is true whenever a stream was found, even if parsing then failed.
     */
    public boolean readFile(Context context, String filename) {
        InputStream in = IOHelper.getFileInput(context, filename);
        if (in == null)
            in = IOHelper.getExternalFileInput(filename);
        if (in != null) {
            parse(in);
            return true;
        } else
            return false;
    }

    /**
     * Writes the same content to both the internal and the external file, skipping each one whose
     * stream cannot be opened.
     */
    public void writeFile(Context context, String filename) {
        FileOutputStream fos = IOHelper.getFileOutput(context, filename);
        if (fos != null) {
            write(fos);
        }
        fos = IOHelper.getExternalFileOutput(context, filename);
        if (fos != null) {
            write(fos);
        }
    }

    /**
     * Returns the live list, not a copy; crop replaces that list, so a reference taken before crop
     * no longer tracks the entries.
     */
    public ArrayList<HashMap<String, String>> getData() {
        return data;
    }

    public HashMap<String, String> get(int i) {
        return data.get(i);
    }

    public int size() {
        return data.size();
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    public boolean contains(HashMap<String, String> entry) {
        return data.contains(entry);
    }
    
    public int indexOf(HashMap<String, String> entry) {
        return data.indexOf(entry);
    }

    /**
     * Removes an equal entry first, so an existing record moves to the end instead of appearing
     * twice; maps compare by their contents.
     */
    public void add(HashMap<String, String> entry) {
        remove(entry);
        data.add(entry);
    }
    
    /**
     * Inserts without removing duplicates, so callers such as XmlRecents remove the entry first.
     */
    public void add(int i, HashMap<String, String> entry) {
        data.add(i, entry);
    }
    
    public void remove(HashMap<String, String> entry) {
        data.remove(entry);
    }
    
    public void remove(int i) {
        data.remove(i);
    }

    public void clear() {
        data.clear();
    }

    /**
     * Clamps the bounds to the list: on 25 entries crop(0, 20) keeps the first 20, and on 5
     * entries it keeps all 5; a from above the clamped to makes subList throw.
     */
    public void crop(int from, int to) {
        from = Math.max(0, from);
        to = Math.min(to, data.size());
        List<HashMap<String,String>> subList = data.subList(from, to);
        // Copies the view into a new list so data no longer depends on the previous backing list.
        data = new ArrayList<HashMap<String,String>>(subList);
    }
}
