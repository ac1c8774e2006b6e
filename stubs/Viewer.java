// Stand-in for the browser hosting the applet: code base (first argument), NAME=VALUE
// parameters, a window, destroy() on exit.
package stubs;

import java.applet.*;
import java.net.URL;
import java.util.*;
import javax.swing.JFrame;
import pririBex.ChnView;

public class Viewer implements AppletStub {
   private final URL code_base;
   private final Map<String, String> params = new HashMap<>();

   public Viewer(String... args) throws Exception {
      code_base = new URL(args[0]);
      for(int i = 1; i < args.length; i++) {
         String[] kv = args[i].split("=", 2);
         params.put(kv[0], kv[1]);
      }
   }

   /**
    * Always active and without context here; a browser activates an applet only from start() to
    * stop() and supplies an AppletContext.
    */
   public boolean isActive() { return true; }
   public URL getDocumentBase() { return code_base; }
   public URL getCodeBase() { return code_base; }
   public String getParameter(String name) { return params.get(name); }
   public AppletContext getAppletContext() { return null; }
   public void appletResize(int width, int height) { }

   public static void main(String[] args) throws Exception {
      ChnView view = new ChnView();
      view.setStub(new Viewer(args));
      JFrame frame = new JFrame("ChnView");
      frame.add(view);
      frame.setSize(200, 80);
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      Runtime.getRuntime().addShutdownHook(new Thread(view::destroy));
      view.init();
      frame.setVisible(true);
   }
}
