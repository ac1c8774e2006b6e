// Stand-in for the Modbus/TCP device: answers the object read (function 0x41) with the present
// value (property 0x55) of an object instance, set by INSTANCE=VALUE arguments and input lines.
package stubs;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class Device extends Thread {
   private final Map<Integer, String> values = new ConcurrentHashMap<>();
   private final ServerSocket server;
   private volatile boolean closed;

   public Device(int port) throws IOException {
      server = new ServerSocket(port);
      start();
   }

   public void set(String line) {
      String[] kv = line.trim().split("=", 2);
      values.put(Integer.decode(kv[0]), kv[1]);
   }

   // switched off: each open link drops at its next request
   public void close() throws Exception {
      closed = true;
      server.close();
      join(); // the port is free once accept() has ended
   }

   public void run() {
      try {
         while(true) {
            Socket s = server.accept();
            new Thread(() -> serve(s)).start();
         }
      } catch(IOException e) { }
   }

   private void serve(Socket s) {
      try(s) {
         DataInputStream in = new DataInputStream(s.getInputStream());
         while(true) {
            int id = in.readUnsignedShort();
            in.skipBytes(4);
            int unit = in.readUnsignedByte(), fc = in.readUnsignedByte();
            String value = values.get(in.readUnsignedShort());
            int property = in.readUnsignedShort();
            if(closed) return;
            // exception 0x10 (unknown instance) or 2 (ILLEGAL_DATA_ADDRESS), else the value
            String pdu = value == null || property != 0x55
               ? "" + (char) (fc | 0x80) + (char) (value == null ? 0x10 : 2)
               : "" + (char) fc + (char) value.length() + value;
            // MBAP header (protocol 0, length, unit id) and PDU, one byte a char
            String reply = "" + (char) (id >> 8) + (char) id + "\0\0\0" + (char) (pdu.length() + 1) + (char) unit + pdu;
            s.getOutputStream().write(reply.getBytes("ISO-8859-1"));
         }
      } catch(IOException e) { }
   }

   public static void main(String[] args) throws IOException {
      Device d = new Device(502);
      for(String a : args) d.set(a);
      Scanner in = new Scanner(System.in);
      while(in.hasNextLine()) d.set(in.nextLine());
   }
}
