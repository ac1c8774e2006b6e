package modbus;

import java.io.*;
import java.net.*;

// Modbus/TCP client for the device's channel objects
public class mod {
   // object read, a user-defined function code
   static final int READ_OBJ = 0x41;

   // Modbus exception codes; COMM_FAILURE for any other failure
   public enum err {
      ILLEGAL_FUNCTION(1),
      ILLEGAL_DATA_ADDRESS(2),
      ILLEGAL_DATA_VALUE(3),
      ILLEGAL_OBJECT_INSTANCE(0x10), // the device's own code
      COMM_FAILURE(0);

      private final int code;

      err(int code) { this.code = code; }

      public int getEnum() { return code; }

      // constant named by an IOException message from ReadObjStr
      public static err getObj(String msg) {
         for(err e : values())
            if(e.name().equals(msg)) return e;
         return COMM_FAILURE;
      }
   }

   public static class device {
      private Socket sock;
      private DataInputStream in;
      private DataOutputStream out;
      private int trans_id;

      // timeout in s, for connecting and each answer
      public synchronized void Connect(String host, int port, int timeout) {
         try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(host, port), timeout * 1000);
            s.setSoTimeout(timeout * 1000);
            in = new DataInputStream(s.getInputStream());
            out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            sock = s;
         } catch(IOException e) { }
      }

      public synchronized void Disconnect() {
         try {
            if(sock != null) sock.close();
         } catch(IOException e) { }
         sock = null;
      }

      public synchronized boolean IsConnected() {
         return sock != null;
      }

      public synchronized String ReadObjStr(int instance, int property) throws IOException {
         out.writeShort(++trans_id);
         out.writeInt(6); // protocol 0, length
         out.writeByte(1); // unit id
         out.writeByte(READ_OBJ);
         out.writeShort(instance);
         out.writeShort(property);
         out.flush();

         in.skipBytes(7); // MBAP header of the reply
         if(in.readUnsignedByte() != READ_OBJ) {
            int code = in.readUnsignedByte();
            for(err e : err.values())
               if(e.code == code) throw new IOException(e.name());
            throw new IOException("exception " + code);
         }
         byte[] txt = new byte[in.readUnsignedByte()];
         in.readFully(txt);
         return new String(txt, "US-ASCII");
      }
   }
}
