/*
 * Holds the two integer values In and Out read from a protocol element, both zero until parsed.
 * Parsing has no failure path of its own and always marks the element as parsed.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

public class ElementUcCount extends SimpleElement {
    private static final String TAG = "WAiV_Protocol" + ", " + ElementUcCount.class.getSimpleName() + ", ";

    // In
    private int In;

    // Out
    private int Out;

    public ElementUcCount() {
        init();
    }

    public int getIn() {
        return In;
    }

    public int getOut() {
        return Out;
    }

    @Override
    public void init() {
        In = 0;
        Out = 0;
    }

    @Override
    public boolean parsing(Element element) {
        super.setElementName(element);

        boolean isParsing = false;

        // In
        In = getInt(element, "In");

        // Out
        Out = getInt(element, "Out");

        // This method has no try block and no check that can fail, so it reports success whenever
        // getInt returns.
        isParsing = true;
        setElementParsing(isParsing);
        LogUtil.info(TAG + "parsing, data: " + toString());

        return isParsing;
    }

    @Override
    public String toString() {
        return "ElementUcCount{" +
                "In=" + In +
                ", Out=" + Out +
                '}';
    }

    public ElementUcCount(ElementUcCount elementUcCount) {
        super(elementUcCount);

        // A null source leaves both counts at zero; otherwise the two ints are copied directly.
        if (elementUcCount == null) {
            init();

        } else {
            In = elementUcCount.In;
            Out = elementUcCount.Out;
        }
    }
}
