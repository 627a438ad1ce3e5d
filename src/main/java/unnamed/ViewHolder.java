/*
 * Holds one TextView reference, null until a caller assigns it.
 */
package unnamed;

import android.widget.TextView;

class ViewHolder {
	TextView textView = null;
}
