/*
 * Binds an item command to one URL and data value and forwards them to the owner's openLink when
 * the command fires.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class LinkCommandListener implements ItemCommandListener {
	private final String url;
	private final String data;
    private final AppController owner;

	public LinkCommandListener(final AppController owner,final String url,final String data) {
		this.owner=owner;
		this.url=url;
		this.data=data;
	}
	
	public final void commandAction(final Command command,final Item item) {
		owner.openLink(url,data);
	}
}
