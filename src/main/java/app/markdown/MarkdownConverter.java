package app.markdown;

import d.a.c.b_2;
import d.a.e.f;
import d.a.e.h;
import d.a.e.i;
import d.a.e.l;
import d.a.e.n;
import d.a.h.d_2;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Converts the page at a URL into Markdown text. All of its state is held in static fields, so
 * calls must not overlap: a second call would reset and interleave the first one's output.
 */
public class MarkdownConverter {

    public static String output = "";

    public static String convertUrl(String url)throws IOException{
        String title = "";
        //创建document对象，保存格式化后的文档
        output = "";
        f document = b_2.a(new URL(url).openStream(),"GBK",url);

        //查找title元素
        a.b.a.a.a_2.r0("title");
        String titleTag = a.b.a.a.a_2.q0("title");
        ArrayList titles = a.b.a.a.a_2.l(new d_2.j0(titleTag), document);
        h element = titles.isEmpty() ? null : (h) titles.get(0);
        if(element != null){
            String text = element.P();
            StringBuilder accum = d.a.d.b_2.b();
            d.a.d.b_2.a(accum, text, false);
            title = d.a.d.b_2.j(accum).trim();
        }
        // A blank title adds no heading line. For example, "  " produces no "# " line.
        if(title.trim().length() > 0){
            output += "# "+title+"\n\n";
        }
        d.a.g.b_2 whitelist = new d.a.g.b_2();
        String[] tags = {"a", "b", "blockquote", "br", "caption", "cite", "code", "col", "colgroup", "dd", "div", "dl", "dt", "em", "h1", "h2", "h3", "h4", "h5", "h6", "i", "img", "li", "ol", "p", "pre", "q", "small", "span", "strike", "strong", "sub", "sup", "table", "tbody", "td", "tfoot", "th", "thead", "tr", "u", "ul"};
        a.b.a.a.a_2.t0(tags);
        for(String tag : tags){
            a.b.a.a.a_2.r0(tag);
            whitelist.a_5.add(new d.a.g.b_2.d_2(tag));
        }
        whitelist.a("a", "href", "title");
        whitelist.a("blockquote", "cite");
        whitelist.a("col", "span", "width");
        whitelist.a("colgroup", "span", "width");
        whitelist.a("img", "align", "alt", "height", "src", "title", "width");
        whitelist.a("ol", "start", "type");
        whitelist.a("q", "cite");
        whitelist.a("table", "summary", "width");
        whitelist.a("td", "abbr", "axis", "colspan", "rowspan", "width");
        whitelist.a("th", "abbr", "axis", "colspan", "rowspan", "scope", "width");
        whitelist.a("ul", "type");
        whitelist.b("a", "href", "ftp", "http", "https", "mailto");
        whitelist.b("blockquote", "cite", "http", "https");
        whitelist.b("cite", "cite", "http", "https");
        whitelist.b("img", "src", "http", "https");
        whitelist.b("q", "cite", "http", "https");
        //对文档进行过滤
        d.a.g.a_2 cleaner = new d.a.g.a_2(whitelist);
        //创建文档数据
        a.b.a.a.a_2.t0(document);
        f cleanDocument = f.S(document.f());
        // The body is copied into cleanDocument only when the source has one. Otherwise
        // cleanDocument is converted exactly as it was created.
        if (document.Q() != null) {
            h bodySrc = document.Q();
            h bodyDest = cleanDocument.Q();
            a.b.a.a.a_2.a1(cleaner.new b_2(bodySrc, bodyDest, null), bodySrc);
        }
        cleanDocument.j.b = i.b_2.xhtml;
        convertNodes(cleanDocument);
        return output;
    }

    /**
     * prefix and suffix are pending markers. The next non-empty text node wraps itself in them,
     * and then both are cleared. So a tag's marker attaches only to the first text run beneath it:
     * "<b>x</b>" becomes "**x**".
     */
    public static String prefix = "";
    public static String suffix = "";
    //列表项嵌套层次
    public static int listDepth = 0;
    //标签栈
    public static ArrayList<String> tagStack = new ArrayList<>();
    /**
     * Each child element's tag is pushed before recursing into it, and every call pops one entry
     * when it returns.
     */
    public static void convertNodes(h element){
        for(l node : element.i()){
            if(node instanceof h){
                h childElement = (h)node;
                String tagName = childElement.d_4.b;
                tagStack.add(tagName);
                if (tagName.matches("^h[1-9]+$")){
                    String numChar = childElement.d_4.b;
                    String preStr = "\n";
                    // Worked example: "h3" gives format "%03d", which yields "000" and then "###",
                    // so the line starts with "\n### ".
                    String format = "%0"+numChar.substring(1)+"d";
                    preStr += String.format(format,0).replaceAll("0","#");
                    preStr += " ";
                    prefix = preStr;
                    suffix="\n\n";
                    convertNodes(childElement);
                }else if(tagName.equals("p")){
                    convertNodes(childElement);
                    output += "\n";
                }else if(tagName.equals("br")){
                    suffix="\n";
                    convertNodes(childElement);
                }else if(tagName.equals("div")){
                    prefix="\n";
                    convertNodes(childElement);
                    output += "\n";
                }else if (tagName.equals("strong") || tagName.equals("b")){
                    prefix = "**";
                    suffix = "**";
                    System.out.println(childElement.P());
                    convertNodes(childElement);
                }else if (tagName.equals("em") || tagName.equals("i")){
                    prefix = "*";
                    suffix = "*";
                    convertNodes(childElement);
                }else if (tagName.equals("hr")){
                    prefix = "---";
                    convertNodes(childElement);
                }else if(tagName.equals("a")){
                    prefix = "[";
                    // The href value is inserted as it is. Link text "docs" with href "u" gives
                    // "[docs](u)".
                    suffix="](" + childElement.c("href") + ")";
                    convertNodes(childElement);
                }else if(tagName.equals("img")){
                    prefix=" ![";
                    String altStr=childElement.c("alt");
                    String srcStr=childElement.c("src");
                    // The image is written directly from alt and src, and its children are never
                    // visited.
                    output+="!["+altStr+"]("+srcStr+")";
                }else if(tagName.equals("code")){
                    prefix="```\n";
                    convertNodes(childElement);
                    output += "\n```";
                }else if(tagName.equals("ul")){
                    listDepth++;
                    convertNodes(childElement);
                    listDepth--;
                }else if(tagName.equals("li")){
                    // Each depth level indents by two spaces. Depth 2 gives "%02d", which yields
                    // "00" and then four spaces. Depth 0 is handled separately and gets no indent.
                    String prep = listDepth==0 ? "" : String.format("%0"+listDepth+"d",0).replaceAll("0","  ");
                    output += prep + "* ";
                    convertNodes(childElement);
                    output += "\n";
                }else if(tagName.equals("ol")){
                    // The entry before the last one is the parent tag, because "ol" was just
                    // pushed. An ol directly under a ul is written as a single "1. " item; any
                    // other ol adds a nesting level.
                    if(tagStack.size() > 1 && tagStack.get(tagStack.size() - 2).equals("ul")){
                        String prep = listDepth==0 ? "" : String.format("%0"+listDepth+"d",0).replaceAll("0","  ");
                        output += prep + "1. ";
                        convertNodes(childElement);
                        output += "\n";
                    }else{
                        listDepth++;
                        convertNodes(childElement);
                        listDepth--;
                    }
                }else{
                    convertNodes(childElement);
                }
            }
            else if (node instanceof n) {
                n textNode = (n) node;
                String before = "";
                String after = "";
                boolean isEmpty = textNode.E();
                if (!isEmpty) {
                    before += prefix;
                    after += suffix;
                }
                String text = textNode.G();
                // Escapes Markdown characters with a slash, so "a_b#" becomes "a/_b/#".
                text = text.replaceAll("#", "/#");
                text = text.replaceAll("\\*","/\\*");
                text = text.replaceAll("_","/_");
                text = before + text + after;
                // Text with isEmpty set writes nothing, but the prefix and suffix below are still
                // cleared.
                text=isEmpty?"":text;
                output += text;
                prefix = "";
                suffix = "";
            }else {
                System.out.println("getContentFromElement: "+ node.getClass());
            }
        }
        // This guard keeps the pop from failing on an empty stack.
        if(tagStack.size()>=1){
            tagStack.remove(tagStack.size()-1);
        }
    }
}
