package mod.lwhrvw.astrocraft.deepsky;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Loading and initialization support for DSO deserialization.
 *
 */
public class DSOLoader {
    /**
     * Deserializer for polymorphic implementation of DeepskyObject superclass.
     */
    public static class DSODeserializer implements JsonDeserializer<DeepskyObject> {
        @Override
        public DeepskyObject deserialize(JsonElement json, Type typeOf, JsonDeserializationContext context) {
            JsonObject obj = json.getAsJsonObject();
            // A missing "type" member makes this throw instead of falling back.
            String type = obj.get("type").getAsString();
            // "galaxy" and "custom" deserialize as Nebula, and any unlisted type falls back to
            // Nebula as well.
            switch (type) {
                case "nebula":
                    return context.deserialize(obj, Nebula.class);
                case "galaxy":
                    return context.deserialize(obj, Nebula.class);
                case "globular":
                    return context.deserialize(obj, Globular.class);
                case "custom":
                    return context.deserialize(obj, Nebula.class);
                case "compact_star_file":
                    return context.deserialize(obj, CompactStarFile.class);
                case "skybox":
                    return context.deserialize(obj, Skybox.class);
            }
            return context.deserialize(obj, Nebula.class);
        }
    }

    /**
     * Deserializer for right ascension.
     */
    public static class RADeserializer implements JsonDeserializer<Double> {
        public class RA {
            double d, h, m, s;
            
            public double getDegrees() {
                // One hour is 15 degrees, one minute of time 0.25 degrees, one second 1/240
                // degree. For example, 5h 35m 17s gives 75 + 8.75 + 0.07 ≈ 83.82.
                return d + 15d*h + m/4 + s/240;
            }
        }
        
        @Override
        public Double deserialize(JsonElement json, Type typeOf, JsonDeserializationContext context) {
            try {
                // A plain number is taken as degrees. Otherwise an object of parts is expected,
                // and 0 is returned if it cannot be read.
                return json.getAsDouble();
            } catch (Exception e) {}
            
            JsonObject obj = json.getAsJsonObject();
            if (obj == null) {
                return 0d;
            }
                
            try {
                RA ra = context.deserialize(obj, RA.class);
                return ra.getDegrees();
            } catch (Exception e) {}
            return 0d;
        }
    }

    /**
     * Deserializer for angle quantities (declination, orientation).
     */
    public static class AngleDeserializer implements JsonDeserializer<Double> {
        public class Angle {
            double d, m, s, r;
            
            public double getDegrees() {
                // The sign comes from d alone, and m, s and r (radians) always add in magnitude.
                // {d: -5, m: 30} gives -5.5. With d = 0 or -0 the result is positive, so a
                // negative angle under one degree needs the plain-number form.
                return ((d < 0) ? -1 : 1) * (Math.abs(d) + Math.abs(m)/60 + Math.abs(s)/3600 + Math.abs(r)/Math.PI*180);
            }
        }
        
        @Override
        public Double deserialize(JsonElement json, Type typeOf, JsonDeserializationContext context) {
            try {
                return json.getAsDouble();
            } catch (Exception e) {}
            
            JsonObject obj = json.getAsJsonObject();
            if (obj == null) {
                return 0d;
            }
                
            try {
                Angle angle = context.deserialize(obj, Angle.class);
                return angle.getDegrees();
            } catch (Exception e) {}
            return 0d;
        }
    }

    private static Gson gson = new GsonBuilder()
            .registerTypeAdapter(DeepskyObject.class, new DSODeserializer())
            .create();
    
    /**
     * Loads a list of DSOs, or a single DSO, from a JSON input stream.
     * 
     * @param ls      List to append successfully processed objects to
     * @param manager MC Resource Manager instance
     * @param stream  Input Stream providing JSON file contents
     */
    public static void loadDSO(ArrayList<DeepskyObject> ls, ResourceManager manager, InputStream stream) {
        JsonReader reader = new JsonReader(new InputStreamReader(stream));

        try {
            // A file holding a single object rather than an array fails this list read with
            // JsonSyntaxException, and the catch reads one object from the same reader. Objects
            // are kept only when process returns true.
            List<DeepskyObject> dsos = gson.fromJson(reader, new TypeToken<List<DeepskyObject>>(){}.getType());
            for (DeepskyObject dso : dsos) {
                if (dso.process(manager)) {
                    ls.add(dso);
                }
            }
        } catch (JsonSyntaxException jse) {
            // Only a single object is read again, from the start; a bad element of an array
            // fails the whole file.
            if (!reader.getPath().equals("$")) {
                throw jse;
            }
            DeepskyObject dso =  gson.fromJson(reader, DeepskyObject.class);
            if (dso.process(manager)) {
                ls.add(dso);
            }
        }
    }

    /**
     * Loads all DSOs named in a load list.
     * 
     * @param manager Resource Manager
     * @param id JSON list of paths under "background/". Entries ending with "/"
     *           load every JSON file in that directory, entries ending with
     *           ".json" load that file.
     * @return Iterable containing all loaded objects
     */
    public static Iterable<DeepskyObject> loadBackground(ResourceManager manager, ResourceLocation id) {
        List<String> loadList;
        try {
            // id is the full location of the load list. Any failure here loads nothing.
            try (JsonReader reader = new JsonReader(new InputStreamReader(manager.m_215595_(id)))) {
                loadList = gson.fromJson(reader, new TypeToken<List<String>>(){}.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
        ArrayList<DeepskyObject> objects = new ArrayList<>();
        for (String path : loadList) {
            // The trailing slash is dropped before listing. Only astrocraft-namespace files ending
            // in .json are loaded. Entries ending in neither "/" nor ".json" are ignored.
            if (path.endsWith("/")) {
                String directory = "background/" + path.substring(0, path.length()-1);
                for (Resource resource : manager.m_214159_(directory,
                        (file) -> file.m_135827_().equals("astrocraft") && file.toString().endsWith(".json"))
                            .values()) {
                    // A file that cannot be opened or parsed is skipped and the rest of the
                    // directory still loads.
                    try (InputStream stream = resource.m_215507_()) {
                        loadDSO(objects, manager, stream);
                    } catch (IOException | RuntimeException e) {}
                }
            } else if (path.endsWith(".json")) {
                // The path is resolved under "background/" in the astrocraft namespace. A missing
                // or unparsable file is skipped.
                try (InputStream stream = manager.m_215595_(ResourceLocation.m_214293_("astrocraft", path).m_246208_("background/"))) {
                    loadDSO(objects, manager, stream);
                } catch (IOException | RuntimeException e) {}
            }
        }
        return objects;
    }
}
