/*
 * The build step that turns the game's readable data (this folder) into the files the game
 * reads from its jar root: run by Maven as `java BuildData.java <this folder> <classes folder>`.
 *
 * - media.txt: "png NAME WIDTH HEIGHT RRGGBB" writes a flat-colour placeholder PNG,
 *   "midi NAME" a one-note MIDI tune (the smallest standard MIDI file).
 * - each folder NAME.pak becomes the pack NAME.pak: a gzip of int32 count, then per entry
 *   UTF "/entry", int32 size, bytes. Each FILE.txt in it is the entry /FILE, by its ending:
 *   .tbd  tables: "name | c1 c2 ... | text" per row (c0 is written as 0);
 *   .s    scripts: "OPCODE arguments" per line, the opcode as a number;
 *   .map  static tile maps, in lines of "KEY values":
 *         image NAME          a tile image, by order 0, 1, ... (tile t is cell t-1 of it)
 *         size W H            tile width and height
 *         back RRGGBB         background colour
 *         legend C CODE LOW HIGH FLAGS   grid character C: CODE the low tile's image (+16 x the
 *                             high tile's image), LOW/HIGH tile
 *                             numbers, 0 none; FLAGS bit 3 blocked, bit 7 high tile over actors)
 *         named COL ROW NAME  the cell runs script /NAME when stepped on or faced
 *         grid                the following lines are the map, one character a cell.
 * - each FILE.txt in dat/ becomes /FILE in little-endian shorts (the battle sprites' .dat files and
 *   the commands and regions files they name): "string TEXT" writes a short length and the UTF-8
 *   bytes, and a run of "row N N ..." lines a table: the row count, then per row its length and
 *   the numbers.
 * Lines that are empty or start with # are skipped in all of them.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;

public class BuildData {

    static final byte[] MIDI = {0x4D, 0x54, 0x68, 0x64, 0, 0, 0, 6, 0, 0, 0, 1, 0, 0x60,
            0x4D, 0x54, 0x72, 0x6B, 0, 0, 0, 0x0C, 0, (byte) 0x90, 0x3C, 0x40, 0x60, (byte) 0x80, 0x3C, 0x40,
            0, (byte) 0xFF, 0x2F, 0};

    public static void main(String[] args) throws IOException {
        File src = new File(args[0]);
        File out = new File(args[1]);
        out.mkdirs();
        for (String line : lines(new File(src, "media.txt"))) {
            String[] f = line.split("\\s+");
            File target = new File(out, f[1]);
            if (f[0].equals("png")) {
                int w = Integer.parseInt(f[2]), h = Integer.parseInt(f[3]);
                BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                int[] row = new int[w];
                Arrays.fill(row, Integer.parseInt(f[4], 16));
                for (int y = 0; y < h; y++) {
                    img.setRGB(0, y, w, 1, row, 0, w);
                }
                ImageIO.write(img, "png", target);
            } else if (f[0].equals("midi")) {
                Files.write(target.toPath(), MIDI);
            } else {
                throw new IOException("media.txt: " + line);
            }
        }
        for (File file : new File(src, "dat").listFiles((dir, name) -> name.endsWith(".txt"))) {
            Files.write(new File(out, file.getName().substring(0, file.getName().length() - 4)).toPath(),
                    littleEndian(lines(file)));
        }
        File[] packs = src.listFiles((dir, name) -> name.endsWith(".pak"));
        Arrays.sort(packs);
        for (File pack : packs) {
            File[] files = pack.listFiles((dir, name) -> name.endsWith(".txt"));
            Arrays.sort(files);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            data.writeInt(files.length);
            for (File file : files) {
                String name = file.getName().substring(0, file.getName().length() - 4);
                byte[] entry = entry(name, lines(file));
                data.writeUTF("/" + name);
                data.writeInt(entry.length);
                data.write(entry);
            }
            try (GZIPOutputStream gz = new GZIPOutputStream(new FileOutputStream(new File(out, pack.getName())))) {
                gz.write(bytes.toByteArray());
            }
        }
    }

    static List<String> lines(File file) throws IOException {
        List<String> result = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                result.add(line);
            }
        }
        return result;
    }

    static byte[] littleEndian(List<String> lines) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < lines.size(); i++) {
            String[] f = lines.get(i).trim().split("\\s+", 2);
            if (f[0].equals("string")) {
                byte[] text = f[1].getBytes(StandardCharsets.UTF_8);
                writeShort(bytes, text.length);
                bytes.write(text, 0, text.length);
                continue;
            }
            int rows = 0;
            while (i + rows < lines.size() && lines.get(i + rows).trim().startsWith("row")) {
                rows++;
            }
            writeShort(bytes, rows);
            for (String row : lines.subList(i, i + rows)) {
                String[] numbers = row.trim().split("\\s+");
                writeShort(bytes, numbers.length - 1);
                for (int n = 1; n < numbers.length; n++) {
                    writeShort(bytes, Integer.parseInt(numbers[n]));
                }
            }
            i += rows - 1;
        }
        return bytes.toByteArray();
    }

    static void writeShort(ByteArrayOutputStream bytes, int value) {
        bytes.write(value & 0xff);
        bytes.write(value >> 8 & 0xff);
    }

    static byte[] entry(String name, List<String> lines) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        if (name.endsWith(".tbd")) {
            data.writeInt(lines.size());
            int columns = lines.get(0).split("\\|", 3)[1].trim().split("\\s+").length;
            for (String line : lines) {
                String[] f = line.split("\\|", 3);
                String[] numbers = f[1].trim().split("\\s+");
                if (numbers.length != columns) {
                    throw new IOException(name + ": " + columns + " numbers expected: " + line);
                }
                data.writeShort(0);
                data.writeUTF(f[0].trim());
                for (String n : numbers) {
                    data.writeShort(Integer.parseInt(n));
                }
                data.writeUTF(f[2].trim());
            }
        } else if (name.endsWith(".s")) {
            for (String line : lines) {
                String[] f = line.trim().split(" ", 2);
                data.writeUTF((char) Integer.parseInt(f[0]) + (f.length > 1 ? f[1] : ""));
            }
        } else if (name.endsWith(".map")) {
            writeMap(data, lines);
        } else {
            data.write(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    static void writeMap(DataOutputStream data, List<String> lines) throws IOException {
        List<String> images = new ArrayList<>();
        java.util.Map<Character, String[]> legend = new java.util.HashMap<>();
        List<String[]> named = new ArrayList<>();
        String[] size = null;
        int back = 0;
        int gridStart = lines.indexOf("grid");
        for (String line : lines.subList(0, gridStart)) {
            String[] f = line.trim().split("\\s+");
            switch (f[0]) {
                case "image": images.add(f[1]); break;
                case "size": size = f; break;
                case "back": back = Integer.parseInt(f[1], 16); break;
                case "legend": legend.put(f[1].charAt(0), f); break;
                case "named": named.add(f); break;
                default: throw new IOException("map: " + line);
            }
        }
        List<String> grid = lines.subList(gridStart + 1, lines.size());
        int rows = grid.size(), columns = grid.get(0).length();
        data.writeByte(0); // static layout
        data.writeByte(images.size());
        for (String image : images) {
            data.writeUTF(image);
        }
        data.writeShort(Integer.parseInt(size[1]));
        data.writeShort(Integer.parseInt(size[2]));
        data.writeShort(columns);
        data.writeShort(rows);
        data.writeInt(back);
        for (int x = 0; x < columns; x++) { // column-major
            for (int y = 0; y < rows; y++) {
                String[] cell = legend.get(grid.get(y).charAt(x));
                for (int i = 2; i < 6; i++) {
                    data.writeByte(Integer.parseInt(cell[i]));
                }
            }
        }
        data.writeByte(named.size());
        for (String[] cell : named) {
            data.writeInt(Integer.parseInt(cell[2]) * columns + Integer.parseInt(cell[1]));
            data.writeUTF(cell[3]);
        }
    }
}
