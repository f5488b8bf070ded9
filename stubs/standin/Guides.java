/*
 * Part of the stand-in server (see StandInServer): stands in for the destination guide server that
 * AppUtils.fetchGuide reads (api.travel.example/v1/destination-guide/<city iso without spaces>),
 * answered as it is ({"destination": ...}, the shape DestinationLoadTask and Models/destination
 * parse), and for the guide's images. Each guide is built from data/guides.json: the city's
 * description, facts and sections of points of interest, with the slideshow, icon, section and
 * point images named after the city and the entries. A city without a guide gets a 404. Each image
 * is a small PNG of one colour worked out from its path.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Guides {

    static final String GUIDES = "api.travel.example/v1/destination-guide/";
    static final String IMAGES = GUIDES + "images/";

    private Guides() {
    }

    static void register(StandInServer server) {
        JsonObject guides = StandInServer.readData("guides.json").getAsJsonObject();
        for (Map.Entry<String, JsonElement> guide : guides.entrySet()) {
            final String key = guide.getKey();
            server.onPlain(GUIDES + key, form -> guide(key));
            registerImages(server, guide(key));
        }
    }

    /** The answer for the city: {"destination": {...}} built from its entry in the data file. */
    static JsonObject guide(String key) {
        JsonObject data = StandInServer.readData("guides.json").getAsJsonObject().getAsJsonObject(key);
        String images = "https://" + IMAGES + key.toLowerCase() + "/";
        JsonObject destination = new JsonObject();
        destination.addProperty("Name", data.get("name").getAsString());
        destination.addProperty("description", data.get("description").getAsString());
        destination.add("icon", url(images + "icon.png"));
        destination.add("facts", data.get("facts"));
        JsonArray slides = new JsonArray();
        for (int i = 1; i <= data.get("slides").getAsInt(); i++) slides.add(url(images + "slide" + i + ".png"));
        destination.add("slideshow", wrap("image", slides));
        JsonArray sections = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("sections")) {
            JsonObject from = element.getAsJsonObject();
            JsonObject section = new JsonObject();
            section.addProperty("name", from.get("name").getAsString());
            section.addProperty("description", from.get("description").getAsString());
            section.addProperty("image", images + "section-" + from.get("iso").getAsString() + ".png");
            section.addProperty("iso", from.get("iso").getAsString());
            JsonArray entries = new JsonArray();
            for (JsonElement e : from.getAsJsonArray("entries")) entries.add(entry(e.getAsJsonObject(), images));
            section.add("pointsofinterest", wrap("entry", entries));
            sections.add(section);
        }
        destination.add("sections", wrap("section", sections));
        JsonObject answer = new JsonObject();
        answer.add("destination", destination);
        return answer;
    }

    /** A point of interest: its summary rows (meta) start with the address. */
    private static JsonObject entry(JsonObject from, String images) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", from.get("id").getAsInt());
        entry.addProperty("title", from.get("title").getAsString());
        entry.addProperty("description", from.get("description").getAsString());
        JsonObject location = new JsonObject();
        location.addProperty("lat", from.get("lat").getAsDouble());
        location.addProperty("lon", from.get("lon").getAsDouble());
        entry.add("Location", location);
        JsonObject image = new JsonObject();
        image.addProperty("content", images + "poi-" + from.get("id").getAsInt() + ".png");
        JsonArray gallery = new JsonArray();
        gallery.add(image);
        entry.add("images", wrap("image", gallery));
        JsonArray meta = new JsonArray();
        for (String type : new String[] {"address", "phone", "www"}) {
            if (!from.has(type)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("type", type);
            row.addProperty("content", from.get(type).getAsString());
            meta.add(row);
        }
        entry.add("meta", meta);
        return entry;
    }

    private static JsonObject url(String url) {
        JsonObject icon = new JsonObject();
        icon.addProperty("url", url);
        return icon;
    }

    private static JsonObject wrap(String key, JsonArray items) {
        JsonObject wrapper = new JsonObject();
        wrapper.add(key, items);
        return wrapper;
    }

    /** Serves every image address the guide names. */
    private static void registerImages(StandInServer server, JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> child : element.getAsJsonObject().entrySet()) registerImages(server, child.getValue());
        } else if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) registerImages(server, child);
        } else if (element.isJsonPrimitive() && element.getAsString().startsWith("https://" + IMAGES)) {
            final String path = element.getAsString().substring("https://".length());
            server.onFile(path, "image/png", form -> png(path));
        }
    }

    /** A 64 x 40 PNG of one colour, taken from the path's hash. */
    static byte[] png(String path) {
        int width = 64, height = 40, rgb = path.hashCode() & 0xFFFFFF;
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) {
                    deflate.write(0);
                    for (int x = 0; x < width; x++) {
                        deflate.write(rgb >> 16);
                        deflate.write(rgb >> 8);
                        deflate.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(header);
            out.writeInt(width);
            out.writeInt(height);
            out.write(new byte[] {8, 2, 0, 0, 0});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
