/*
 * Checks the app's layouts in two passes that share the roots and declared maps. The first pass
 * takes each R.layout field that has a file under src/main/res/layout, parses that XML for its ids
 * and tags, inflates it into a FrameLayout inside a bare FragmentActivity, and records missing
 * views and tag mismatches. The second pass scans every source file for the layout names it
 * mentions and for casts of findViewById results, and resolves each cast type through the file's
 * imports and package. A cast is reported only when none of the inflated layouts that the file
 * names and that declare the id gives a view of that type. Faults are collected so that a single
 * run lists them all, and the lower bounds on the counts fail the test if the scans match almost
 * nothing. A second test pins two drawable ids and shows those drawables through the image loader.
 */
package com.telvano.contactcard.parts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.utils.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Every layout of the app in R inflates, and each id it declares is found as a view of its tag's class and of
 * the class that the code casts it to where the code looks it up (a (Type) x.findViewById(R.id.y)
 * in a class that names the layout). The table comes from R, the layout files and the sources.
 * The two drawables that the code names by number resolve to their images.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /**
     * Both paths are relative to the working directory, so the test must run from the module's
     * root.
     */
    private static final File RES = new File("src/main/res/layout");
    private static final File SRC = new File("src/main/java");
    /**
     * Matches, for example, "(TextView) view.findViewById(R.id.tv_name)", capturing TextView and
     * tv_name; the receiver before findViewById is optional. Cast types that start with a
     * lower-case letter or carry generics are not matched.
     */
    private static final Pattern CAST = Pattern.compile(
            "\\(\\s*([A-Z][\\w.]*)\\s*\\)\\s*(?:[\\w.()]+\\s*\\.\\s*)?findViewById\\s*\\(\\s*R\\.id\\.(\\w+)\\s*\\)");
    private static final Pattern LAYOUT = Pattern.compile("R\\.layout\\.(\\w+)");
    /**
     * Group 1 is the fully qualified name and group 2 the simple name; wildcard and static imports
     * do not match.
     */
    private static final Pattern IMPORT = Pattern.compile("import\\s+([\\w.]+\\.([A-Z]\\w*))\\s*;");

    @Test
    public void everyLayoutInflatesWithItsIdsOfTheRightTypes() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> faults = new ArrayList<String>();
        Map<String, View> roots = new HashMap<String, View>();
        Map<String, Map<String, String>> declared = new HashMap<String, Map<String, String>>();
        int ids = 0;

        for (Field f : R.layout.class.getFields()) {
            String name = f.getName();
            File xml = new File(RES, name + ".xml");
            if (!xml.exists()) {
                continue; // a library's layout
            }
            Map<String, String> idTags = declaredIds(xml);
            declared.put(name, idTags);
            View root;
            try {
                FrameLayout parent = new FrameLayout(host);
                // With attachToRoot false, the inflated root itself is returned, and the parent
                // only supplies layout parameters.
                root = LayoutInflater.from(host).inflate(f.getInt(null), parent, false);
                if (root == parent) {
                    root = parent;
                }
            } catch (Exception e) {
                // a <merge> root needs the parent it merges into
                try {
                    // The retry attaches into the parent, and the parent then serves as the root
                    // for the id lookups.
                    FrameLayout parent = new FrameLayout(host);
                    LayoutInflater.from(host).inflate(f.getInt(null), parent, true);
                    root = parent;
                } catch (Exception e2) {
                    faults.add(name + " does not inflate: " + e);
                    continue;
                }
            }
            roots.put(name, root);
            for (Map.Entry<String, String> id : idTags.entrySet()) {
                ids++;
                View view = root.findViewById(idOf(id.getKey()));
                // The tag gives null for include and fragment elements, so for those ids only the
                // view's presence is checked.
                Class<?> tag = viewClass(id.getValue(), null, null);
                if (view == null) {
                    faults.add(name + ": no view " + id.getKey());
                } else if (tag != null && !tag.isInstance(view)) {
                    faults.add(name + ": " + id.getKey() + " is " + view.getClass().getName() + ", not " + tag.getName());
                }
            }
        }

        // the types the code casts the ids to, in the layouts its classes name
        int casts = 0;
        for (File java : javaFiles(SRC, new ArrayList<File>())) {
            String text = new String(Files.readAllBytes(java.toPath()), StandardCharsets.UTF_8);
            Set<String> layouts = new LinkedHashSet<String>();
            Matcher m = LAYOUT.matcher(text);
            while (m.find()) {
                layouts.add(m.group(1));
            }
            Map<String, String> imports = new HashMap<String, String>();
            m = IMPORT.matcher(text);
            while (m.find()) {
                imports.put(m.group(2), m.group(1));
            }
            // Keeps only the declared package name, which viewClass uses as the last fallback for
            // view classes in the same package.
            String pkg = text.replaceAll("(?s)^.*?package\\s+([\\w.]+)\\s*;.*$", "$1");
            m = CAST.matcher(text);
            while (m.find()) {
                Class<?> type = viewClass(m.group(1), imports, pkg);
                String id = m.group(2);
                // Casts to types that are not view classes are not checked.
                if (type == null) {
                    continue;
                }
                List<String> seen = new ArrayList<String>();
                boolean fits = false;
                for (String layout : layouts) {
                    // Only layouts that inflated and declare the id are tried; if none qualify,
                    // the cast is neither counted nor reported.
                    if (roots.containsKey(layout) && declared.get(layout).containsKey(id)) {
                        View view = roots.get(layout).findViewById(idOf(id));
                        seen.add(layout + ":" + (view == null ? "none" : view.getClass().getSimpleName()));
                        // One fitting layout is enough: a cast to ListView passes if either of the
                        // two layouts a class names has a ListView under that id.
                        fits |= type.isInstance(view);
                    }
                }
                if (!seen.isEmpty()) {
                    casts++;
                    if (!fits) {
                        faults.add(java.getName() + " casts " + id + " to " + type.getSimpleName() + " but finds " + seen);
                    }
                }
            }
        }

        assertTrue("no layouts", roots.size() > 100);
        assertTrue("too few ids " + ids + " / casts " + casts, ids > 400 && casts > 300);
        assertEquals(String.join("\n", faults), 0, faults.size());
    }

    @Test
    public void theTwoDrawablesNamedByNumberAreTheDefaultHeads() {
        // The code refers to these drawables by their literal numbers, so the numbers must equal
        // the generated R fields.
        assertEquals(2131165284, R.drawable.img_default_cardholder_header);
        assertEquals(2131165336, R.drawable.defaulthead);
        Bitmap header = BitmapFactory.decodeResource(AppHost.app().getResources(), 2131165284);
        Bitmap head = BitmapFactory.decodeResource(AppHost.app().getResources(), 2131165336);
        assertTrue(header.getWidth() > 0 && head.getWidth() > 0);

        // the card-holder rows show a card without a picture as the code does it
        ImageLoader.getInstance().destroy();
        ImageUtils.imageLoaderConfiguration(AppHost.app());
        final ImageView iv = new ImageView(AppHost.app());
        ImageUtils.displayImage("drawable://2131165284", iv, ImageUtils.displayImageOptionsGradient());
        AppHost.waitFor("the picture", () -> near(center(iv.getDrawable()), center(header)));
        // The two heads must differ at their centre, otherwise the pixel checks could not tell one
        // image from the other.
        assertTrue(!near(center(header), center(head)));

        ImageUtils.displayImage("drawable://2131165336", iv, ImageUtils.displayImageOptionsGradient());
        AppHost.waitFor("the other picture", () -> near(center(iv.getDrawable()), center(head)));
    }

    private static int center(Drawable d) {
        // A drawable that is not a bitmap yields 0, so the waits keep polling until a bitmap has
        // been set.
        return d instanceof BitmapDrawable ? center(((BitmapDrawable) d).getBitmap()) : 0;
    }

    private static int center(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The same colour within what RGB_565 decoding loses. */
    private static boolean near(int a, int b) {
        // Each channel may differ by up to 8, the size of a 5-bit step, because RGB_565 keeps only
        // 5 bits of red and blue; alpha must match exactly.
        return Math.abs(Color.red(a) - Color.red(b)) <= 8 && Math.abs(Color.green(a) - Color.green(b)) <= 8
                && Math.abs(Color.blue(a) - Color.blue(b)) <= 8 && Color.alpha(a) == Color.alpha(b);
    }

    private static int idOf(String name) {
        try {
            // An id missing from R fails with its name instead of returning a wrong value.
            return R.id.class.getField(name).getInt(null);
        } catch (Exception e) {
            throw new AssertionError("R.id." + name, e);
        }
    }

    /** id name -> tag of each element that declares an id in the layout file. */
    private static Map<String, String> declaredIds(File xml) throws Exception {
        Map<String, String> out = new LinkedHashMap<String, String>();
        // getElementsByTagName("*") walks every element in document order; the id is read by its
        // literal qualified name "android:id".
        NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            String id = e.getAttribute("android:id");
            if (id.startsWith("@+id/") || id.startsWith("@id/")) {
                String tag = e.getTagName();
                // A generic <view> element names its class in the class attribute; if an id is
                // declared twice, the later element's tag is kept.
                out.put(id.substring(id.indexOf('/') + 1), tag.equals("view") ? e.getAttribute("class") : tag);
            }
        }
        return out;
    }

    /** The view class of a tag or a cast type name; null for what is no view class (include, fragment). */
    private static Class<?> viewClass(String name, Map<String, String> imports, String pkg) {
        List<String> candidates = new ArrayList<String>();
        // Candidates are tried in order: the import, the dotted name as written, the
        // android.widget, android.view and android.webkit packages, then the file's own package.
        if (imports != null && imports.containsKey(name)) {
            candidates.add(imports.get(name));
        }
        if (name.contains(".")) {
            candidates.add(name);
        } else {
            candidates.add("android.widget." + name);
            candidates.add("android.view." + name);
            candidates.add("android.webkit." + name);
            if (pkg != null) {
                candidates.add(pkg + "." + name);
            }
        }
        for (String c : candidates) {
            try {
                Class<?> cls = Class.forName(c);
                // The first class that loads decides the outcome, so a loaded class that is not a
                // View gives null without the other candidates being tried.
                return View.class.isAssignableFrom(cls) ? cls : null;
            } catch (ClassNotFoundException e) {
                // next
            }
        }
        return null;
    }

    /**
     * Recurses depth-first into every subdirectory, collecting each .java file into the shared
     * list.
     */
    private static List<File> javaFiles(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    javaFiles(f, out);
                } else if (f.getName().endsWith(".java")) {
                    out.add(f);
                }
            }
        }
        return out;
    }
}
