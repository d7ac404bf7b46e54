// java tools/Unshade.java IN.jar OUT.jar: kotlin-android-extensions for the unshaded compiler.
import java.io.*;
import java.util.zip.*;

public class Unshade {
  public static void main(String[] a) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new FileInputStream(a[0]));
         ZipOutputStream out = new ZipOutputStream(new FileOutputStream(a[1]))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        byte[] b = in.readAllBytes();
        // A fresh ZipEntry keeps only the name, so each entry is deflated anew and its old sizes,
        // CRC and times are not carried over.
        out.putNextEntry(new ZipEntry(e.getName()));
        out.write(e.getName().endsWith(".class") ? rewrite(b) : b);
      }
    }
  }

  // Rewrites the UTF-8 entries of the constant pool; the rest of the class refers to it by index.
  static byte[] rewrite(byte[] b) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeLong(in.readLong()); // magic, version
    int n = in.readUnsignedShort();
    out.writeShort(n);
    // Pool entries are numbered 1 to n-1, and a long or double fills two slots, hence the extra
    // i++ for tags 5 and 6.
    for (int i = 1; i < n; i++) {
      int tag = in.readUnsignedByte();
      out.writeByte(tag);
      switch (tag) {
        // The backreference makes all separators match, so both
        // "org/jetbrains/kotlin/com/intellij/psi" and "org.jetbrains.kotlin.com.intellij.psi" lose
        // the prefix, but a mix of "/" and "." does not; readUTF and writeUTF use the same
        // two-byte length form as the pool.
        case 1: out.writeUTF(in.readUTF().replaceAll("org([/.])jetbrains\\1kotlin\\1(com\\1intellij)", "$2")); break;
        case 5: case 6: out.writeLong(in.readLong()); i++; break;
        case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
        case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
        // The remaining tags each carry exactly four bytes.
        default: out.writeInt(in.readInt());
      }
    }
    // Fields, methods and attributes are copied byte for byte.
    out.write(in.readAllBytes());
    return bytes.toByteArray();
  }
}
