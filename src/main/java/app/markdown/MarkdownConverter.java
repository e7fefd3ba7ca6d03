/*
 * Downloads a web page and converts it to Markdown text. convertUrl parses the page as GBK and
 * writes the first title as a heading. It then strips the page down to an allowlist of tags and
 * attributes, and the recursive convertNodes appends the rest. The whole conversion works on
 * static fields: output collects the result, prefix and suffix hold markers for the next text
 * node, listDepth tracks list nesting and tagStack tracks open elements. Calls must therefore not
 * overlap, and convertUrl resets only output.
 */
package app.markdown;

import org.jsoup.Jsoup;
import org.jsoup.helper.Validate;
import org.jsoup.internal.Normalizer;
import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Safelist;
import org.jsoup.select.Collector;
import org.jsoup.select.Elements;
import org.jsoup.select.Evaluator;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

public class MarkdownConverter {

    /**
     * Result buffer, built up by string concatenation; each convertUrl call clears it before
     * parsing.
     */
    public static String output = "";

    public static String convertUrl(String url)throws IOException{
        String title = "";
        //创建document对象，保存格式化后的文档
        output = "";
        // The URL also serves as the base URI, which jsoup uses to resolve relative links during
        // cleaning.
        Document document = Jsoup.parse(new URL(url).openStream(),"GBK",url);

        //查找title元素
        Validate.notEmpty("title");
        String titleTag = Normalizer.lowerCase("title").trim();
        // Collects every title element in document order, and only the first is used. The title is
        // read before cleaning because Cleaner copies only body content into the new document.
        Elements titles = Collector.collect(new Evaluator.Tag(titleTag), document);
        Element element = titles.isEmpty() ? null : titles.get(0);
        if(element != null){
            String text = element.text();
            StringBuilder accum = StringUtil.borrowBuilder();
            // Collapses runs of whitespace into single spaces; for example, "  My\n  Page "
            // becomes "My Page" after the trim and is written as "# My Page" followed by a blank
            // line.
            StringUtil.appendNormalisedWhitespace(accum, text, false);
            title = StringUtil.releaseBuilder(accum).trim();
        }
        if(title.trim().length() > 0){
            output += "# "+title+"\n\n";
        }
        // Elements outside this list are removed but their text is kept, which is why layout-only
        // tags such as span still reach convertNodes.
        Safelist whitelist = new Safelist();
        String[] tags = {"a", "b", "blockquote", "br", "caption", "cite", "code", "col", "colgroup", "dd", "div", "dl", "dt", "em", "h1", "h2", "h3", "h4", "h5", "h6", "i", "img", "li", "ol", "p", "pre", "q", "small", "span", "strike", "strong", "sub", "sup", "table", "tbody", "td", "tfoot", "th", "thead", "tr", "u", "ul"};
        Validate.notNull(tags);
        for(String tag : tags){
            Validate.notEmpty(tag);
            whitelist.addTags(tag);
        }
        whitelist.addAttributes("a", "href", "title");
        whitelist.addAttributes("blockquote", "cite");
        whitelist.addAttributes("col", "span", "width");
        whitelist.addAttributes("colgroup", "span", "width");
        whitelist.addAttributes("img", "align", "alt", "height", "src", "title", "width");
        whitelist.addAttributes("ol", "start", "type");
        whitelist.addAttributes("q", "cite");
        whitelist.addAttributes("table", "summary", "width");
        whitelist.addAttributes("td", "abbr", "axis", "colspan", "rowspan", "width");
        whitelist.addAttributes("th", "abbr", "axis", "colspan", "rowspan", "scope", "width");
        whitelist.addAttributes("ul", "type");
        // A link whose href uses any other scheme loses that attribute; relative values are
        // rewritten to absolute ones using the base URI.
        whitelist.addProtocols("a", "href", "ftp", "http", "https", "mailto");
        whitelist.addProtocols("blockquote", "cite", "http", "https");
        whitelist.addProtocols("cite", "cite", "http", "https");
        whitelist.addProtocols("img", "src", "http", "https");
        whitelist.addProtocols("q", "cite", "http", "https");
        //对文档进行过滤
        Cleaner cleaner = new Cleaner(whitelist);
        //创建文档数据
        Validate.notNull(document);
        Document cleanDocument = cleaner.clean(document);
        cleanDocument.outputSettings().escapeMode(Entities.EscapeMode.xhtml);
        convertNodes(cleanDocument);
        return output;
    }

    /**
     * Pending markers: each is written around the next non-blank text node and then cleared.
     */
    public static String prefix = "";
    public static String suffix = "";
    //列表项嵌套层次
    public static int listDepth = 0;
    //标签栈
    public static ArrayList<String> tagStack = new ArrayList<>();
    /**
     * Each element is pushed onto tagStack before the recursive call and popped when that call
     * ends, so the stack mirrors the current path from the root.
     */
    public static void convertNodes(Element element){
        for(Node node : element.childNodes()){
            if(node instanceof Element){
                Element childElement = (Element)node;
                String tagName = childElement.tagName();
                tagStack.add(tagName);
                if (tagName.matches("^h[1-9]+$")){
                    String preStr = "\n";
                    // For "h3" the format is "%03d", which gives "000" and then "###", so the
                    // prefix becomes a newline followed by "### ".
                    String format = "%0"+tagName.substring(1)+"d";
                    preStr += String.format(format,0).replaceAll("0","#");
                    preStr += " ";
                    prefix = preStr;
                    suffix="\n\n";
                    convertNodes(childElement);
                }else if(tagName.equals("p")){
                    convertNodes(childElement);
                    output += "\n";
                }else if(tagName.equals("br")){
                    output += "\n";
                    convertNodes(childElement);
                }else if(tagName.equals("div")){
                    prefix="\n";
                    convertNodes(childElement);
                    output += "\n";
                }else if (tagName.equals("strong") || tagName.equals("b")){
                    // Example: <b>Hi</b> sets both markers, and its text node writes "**Hi**".
                    prefix = "**";
                    suffix = "**";
                    System.out.println(childElement.text());
                    convertNodes(childElement);
                }else if (tagName.equals("em") || tagName.equals("i")){
                    prefix = "*";
                    suffix = "*";
                    convertNodes(childElement);
                }else if (tagName.equals("hr")){
                    prefix = "---";
                    convertNodes(childElement);
                }else if(tagName.equals("a")){
                    // Example: an a element whose href is "u" and whose text is "Docs" is written
                    // as "[Docs](u)".
                    prefix = "[";
                    suffix="](" + childElement.attr("href") + ")";
                    convertNodes(childElement);
                }else if(tagName.equals("img")){
                    String altStr=childElement.attr("alt");
                    String srcStr=childElement.attr("src");
                    // The image is written directly from alt and src, and its children are never
                    // visited, so its own entry is popped here.
                    output+="!["+altStr+"]("+srcStr+")";
                    tagStack.remove(tagStack.size()-1);
                }else if(tagName.equals("code")){
                    prefix="```\n";
                    convertNodes(childElement);
                    output += "\n```\n";
                }else if(tagName.equals("ul")){
                    listDepth++;
                    convertNodes(childElement);
                    listDepth--;
                }else if(tagName.equals("li")){
                    // Depth 2 formats "00" and then four spaces, giving "    * "; depth 0 skips
                    // the format call and the item starts at the margin.
                    String prep = listDepth==0 ? "" : String.format("%0"+listDepth+"d",0).replaceAll("0","  ");
                    output += prep + "* ";
                    convertNodes(childElement);
                    output += "\n";
                }else if(tagName.equals("ol")){
                    // The entry below the top is the parent's tag, so an ol directly inside a ul
                    // is written as one "1. " item; any other ol only deepens nesting, and its li
                    // children still get "* ".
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
            else if (node instanceof TextNode) {
                TextNode textNode = (TextNode) node;
                String before = "";
                String after = "";
                boolean isEmpty = textNode.isBlank();
                if (!isEmpty) {
                    before += prefix;
                    after += suffix;
                }
                String text = textNode.text();
                // Escapes Markdown characters with a backslash, so "a_b#" becomes "a\_b\#".
                text = text.replaceAll("#", "\\\\#");
                text = text.replaceAll("\\*","\\\\*");
                text = text.replaceAll("_","\\\\_");
                // The markers are added after escaping, so their own asterisks, brackets and
                // hashes stay unescaped.
                text = before + text + after;
                text=isEmpty?"":text;
                output += text;
                // A whitespace-only text node also clears the pending markers, even though it
                // writes nothing.
                prefix = "";
                suffix = "";
            }else {
                // Node types other than elements and text nodes are logged to standard output and
                // produce no Markdown.
                System.out.println("getContentFromElement: "+ node.getClass());
            }
        }
        // The root call passes the document, which was never pushed; by then every child has
        // popped its own entry, so the size check keeps this call from removing anything.
        if(tagStack.size()>=1){
            tagStack.remove(tagStack.size()-1);
        }
    }
}
