package kr.co.welrirex.playercore.network;

import org.xmlpull.v1.XmlPullParser;

/**
 * The parser over a list file, opened by NetworkExceptionProcessor.processXmlInLocal.
 */
public class LoadXmlData
{
    /**
     * Assigned before its input is set, so a failed read can leave a parser with no input.
     */
    public XmlPullParser parser;
}
