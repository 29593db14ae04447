import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Stand-in for the Minecraft 1.2.5 client, which can't be had here: GL buffer allocation.
public class ew {
    public static ByteBuffer c(int size) { return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder()); }
}
