/*
 * Collects form items as Vector elements and, when the submit command fires, joins each
 * FormField's name and value into a query string. It then clears the owner, shows a wait message,
 * and either opens the target with the query appended or posts the query as the body.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class FormSubmitListener extends Vector
implements ItemCommandListener {
    private final AppController owner;
	private final String method;
	private final String targetUrl;

	public FormSubmitListener(AppController owner,String method,String targetUrl) {
		this.owner=owner;
		this.method=method;
		this.targetUrl=targetUrl;
	}

	public final void commandAction(Command command,Item item) {
		final StringBuffer query=new StringBuffer();
		// Elements that are not FormFields are skipped, so labels and other items can share the
		// list.
		for(int i=0;i<size();i++) {
			final Object obj=elementAt(i);
			if(obj instanceof FormField) {
				final FormField formField=(FormField)obj;
				AppController.appendParameter(query,formField.getName(),formField.getValue());
			}
		}
		owner.deleteAll();
		owner.append("Please wait.");
		// A null method, or any value other than "post" in any letter case, sends a GET request.
		if(method==null || !method.toLowerCase().equals("post")) {
			owner.openUrl(targetUrl+"?"+query.toString());
		}
		else {
			owner.post(targetUrl,query.toString());
		}
	}
}
