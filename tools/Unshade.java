// java tools/Unshade.java IN.jar OUT.jar: maps kotlin-android-extensions (built for the embeddable,
// shaded compiler) back to the unshaded com.intellij that kotlin-maven-plugin runs.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.zip.*;

public class Unshade {
  static final String[][] MAP = {
    {"org/jetbrains/kotlin/com/intellij/", "com/intellij/"},
    {"org.jetbrains.kotlin.com.intellij.", "com.intellij."}};

  public static void main(String[] a) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new FileInputStream(a[0]));
         ZipOutputStream out = new ZipOutputStream(new FileOutputStream(a[1]))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        byte[] b = in.readAllBytes();
        if (e.getName().endsWith(".class")) b = rewrite(b);
        out.putNextEntry(new ZipEntry(e.getName()));
        out.write(b);
        out.closeEntry();
      }
    }
  }

  static byte[] rewrite(byte[] b) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
    ByteArrayOutputStream bo = new ByteArrayOutputStream(b.length);
    DataOutputStream out = new DataOutputStream(bo);
    out.writeInt(in.readInt());            // magic
    out.writeInt(in.readInt());            // minor + major
    int n = in.readUnsignedShort();
    out.writeShort(n);
    for (int i = 1; i < n; i++) {
      int tag = in.readUnsignedByte();
      out.writeByte(tag);
      switch (tag) {
        case 1: { String s = in.readUTF();
                  for (String[] m : MAP) s = s.replace(m[0], m[1]);
                  out.writeUTF(s); break; }
        case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
          out.writeInt(in.readInt()); break;
        case 5: case 6: out.writeLong(in.readLong()); i++; break;
        case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
        case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
        default: throw new IOException("bad constant pool tag " + tag);
      }
    }
    out.write(in.readAllBytes());          // rest of the class file refers to the pool by index
    return bo.toByteArray();
  }
}
