/*
 * Follows activated links inside the frame's editor pane by loading the target page there, and
 * shows an error dialog naming the link when the page cannot be loaded.
 */
package BrataFen;

import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class MenuPaneHyperlinkListener implements HyperlinkListener
{
  final MainCommanderFrame frame;

  MenuPaneHyperlinkListener(MainCommanderFrame frame)
  {
    this.frame = frame;
  }

  @Override
  public void hyperlinkUpdate(final HyperlinkEvent event)
  {
    // Hover enter and exit events are ignored; only a click loads a page.
    if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
    {
      try
      {
        this.frame.jEditorPane.setPage(event.getURL());
      }
      catch (final IOException except)
      {
        // The dialog lists the message and the link's description on separate lines.
        JOptionPane.showMessageDialog(this.frame.jEditorPane,
            new String[]
            {
              "Unable to open link", event.getDescription()
            }, "HTML Link Error", JOptionPane.ERROR_MESSAGE);

      }
    }
  }
}
