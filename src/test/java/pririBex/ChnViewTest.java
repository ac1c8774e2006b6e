/*
 * Starts ChnView against a Device stub through a Viewer stub and polls the applet's first text
 * field. One test follows value changes and checks that destroy stops refreshing; the other
 * expects the device's error code for an unset instance, --- after the device closes, and a value
 * once a new device starts.
 */
package pririBex;

import static org.junit.Assert.*;

import javax.swing.*;
import org.junit.*;
import stubs.*;

public class ChnViewTest {
   private Device device;
   private JTextField field;

   private ChnView start(int instance) throws Exception {
      device = new Device(502);
      device.set("1=21.5");
      ChnView view = new ChnView();
      view.setStub(new Viewer("http://127.0.0.1:8080/sub/", "Instance=" + instance, "TimerMsDelay=100"));
      view.init();
      field = (JTextField) ((JPanel) view.getContentPane().getComponent(0)).getComponent(0);
      return view;
   }

   // polls for at most 10 s
   private void await(String text) throws InterruptedException {
      for(int i = 0; i < 100 && !field.getText().equals(text); i++) Thread.sleep(100);
      assertEquals(text, field.getText());
   }

   @After
   public void close() throws Exception {
      // Frees port 502 for the next test's Device.
      device.close();
   }

   @Test
   public void showsAndFollowsValueUntilDestroy() throws Exception {
      ChnView view = start(1);
      await("21.5");
      device.set("1=22.0");
      await("22.0");
      view.destroy();
      device.set("1=23.0");
      Thread.sleep(500); // five refresh periods
      assertEquals("22.0", field.getText());
      assertFalse(Thread.getAllStackTraces().toString().contains("Timer-"));
   }

   @Test
   public void showsErrorsAndReconnects() throws Exception {
      ChnView view = start(2);
      // Instance 2 is unset, so the stub answers exception 0x10, shown in decimal.
      await("ERR:16");
      device.close();
      await("---");
      device = new Device(502);
      device.set("2=19.0");
      await("19.0");
      view.destroy();
   }
}
