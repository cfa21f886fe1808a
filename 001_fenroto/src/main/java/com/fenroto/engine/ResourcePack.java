package com.fenroto.engine;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import com.fenroto.client.GameCanvas;

public class ResourcePack {
    private Hashtable entries;

    public ResourcePack(String name) {
        this.entries = new Hashtable();
        try {
            InputStream openResource = GameCanvas.openResource(this.getClass(), name);
            byte[] readAllBytes = GraphicsUtil.readAllBytes(openResource);
            openResource.close();
            readAllBytes = GzipDecoder.inflate(readAllBytes);
            openResource = null;
            ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(readAllBytes);
            DataInputStream stream = new DataInputStream(arrayInputStream);
            int entryCount = stream.readInt();
            for (int i = 0; i < entryCount; ++i) {
                String entryName = stream.readUTF();
                int entrySize = stream.readInt();
                byte[] entryData = new byte[entrySize];
                stream.read(entryData, 0, entrySize);
                this.entries.put(entryName, entryData);
            }
            stream.close();
            stream = null;
            arrayInputStream.close();
            arrayInputStream = null;
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    public boolean contains(String name) {
        return this.entries.containsKey(name);
    }

    public byte[] getEntry(String name) {
        if (this.entries.containsKey(name)) {
            byte[] entryData = (byte[])this.entries.get(name);
            try {
                return GzipDecoder.inflate(entryData);
            } catch (IOException ioException) {
                return entryData;
            }
        }
        return null;
    }

    public Image getImage(String name) {
        if (this.entries.containsKey(name)) {
            byte[] entryData = (byte[])this.entries.get(name);
            return Image.createImage(entryData, 0, entryData.length);
        }
        try {
            return Image.createImage(name);
        } catch (Exception exception) {
            exception.printStackTrace();
            return Image.createImage(2, 2);
        }
    }

    public String getString(String name) {
        if (this.entries.containsKey(name)) {
            byte[] entryData = (byte[])this.entries.get(name);
            return GraphicsUtil.decodeUtf8(entryData, 0, entryData.length);
        }
        return null;
    }
}
