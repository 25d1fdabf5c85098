// Build step: writes src/main/res/values/public.xml so that aapt gives every resource under
// src/main/res the id that the committed R.java holds, and declares the ids made in layouts.
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

public class PublicXml {
	public static void main(String[] args) throws Exception {
		Path res = Paths.get("src/main/res");
		Map<String, String> ids = new HashMap<>();
		String type = null;
		// Each "class X" line sets the type prefix, so every later "int name=0x..." field is keyed
		// "X/name" until the next class line.
		for (String line : Files.readAllLines(Paths.get("src/main/java/com/rallevik/R.java"))) {
			Matcher c = Pattern.compile("class (\\w+)").matcher(line);
			Matcher f = Pattern.compile("int (\\w+)=(0x\\w+)").matcher(line);
			if (c.find()) type = c.group(1);
			else if (f.find()) ids.put(type + "/" + f.group(1), f.group(2));
		}
		Set<String> found = new TreeSet<>(), made = new TreeSet<>();
		Pattern value = Pattern.compile("<(string|color|dimen|bool|style|string-array|integer-array|array|item type=\"id\")\\s+name=\"([\\w.]+)\"");
		try (var files = Files.walk(res)) {
			for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// Only the directory name before the first hyphen is kept, so "drawable-hdpi"
				// becomes "drawable" and "values-night" still counts as "values".
				String dir = p.getParent().getFileName().toString().split("-")[0], file = p.getFileName().toString();
				if (file.equals("public.xml")) continue;
				if (dir.equals("values")) {
					Matcher m = value.matcher(Files.readString(p));
					while (m.find()) {
						// All three array tags map to "array" and the id item maps to "id"; for
						// example, an integer-array named "x" becomes "array/x".
						String t = m.group(1).endsWith("array") ? "array" : m.group(1).startsWith("item") ? "id" : m.group(1);
						found.add(t + "/" + m.group(2));
					}
				} else {
					// Strips the extension and any ".9" before it, so "button.9.png" under
					// drawable becomes "drawable/button".
					found.add(dir + "/" + file.replaceAll("(\\.9)?\\.\\w+$", ""));
					if (file.endsWith(".xml")) {
						Matcher m = Pattern.compile("@\\+id/(\\w+)").matcher(Files.readString(p));
						while (m.find()) made.add("id/" + m.group(1));
					}
				}
			}
		}
		// Ids made in layouts also get a public entry with their R.java id.
		found.addAll(made);
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (String r : made) out.append("  <item type=\"id\" name=\"").append(r.substring(3)).append("\"/>\n");
		for (String r : found) {
			String[] tn = r.split("/");
			// R.java fields use underscores where resource names have dots, so "style/Theme.App"
			// is looked up as "style/Theme_App".
			String key = r.replace('.', '_');
			// Any resource without an R.java entry aborts before public.xml is written.
			if (!ids.containsKey(key)) throw new IllegalStateException("not in R.java: " + r);
			out.append("  <public type=\"").append(tn[0]).append("\" name=\"").append(tn[1]).append("\" id=\"").append(ids.get(key)).append("\"/>\n");
		}
		Files.writeString(res.resolve("values/public.xml"), out.append("</resources>\n").toString());
	}
}
