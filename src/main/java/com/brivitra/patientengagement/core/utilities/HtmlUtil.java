/*
 * Rewrites an HTML fragment so it can be shown in an inline WebView, working purely by string
 * replacement. prepareHtmlForInlineWebView wraps the content in a body (with right-to-left tweaks
 * when asked), prefixes a viewport meta tag, wraps every table in a horizontally scrolling
 * container with left and right arrow buttons, and wires every image's load and error events to a
 * counter. Order matters: the table and image steps insert their scripts just before "</body>",
 * which exists because addBodyTag runs first. The page then logs IMAGES_FINISHED_LOADING_MESSAGE
 * to the console once all images have settled, and refreshTableScrollingButtonsInjectionScript can
 * be run later to recompute the arrow state.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;

import com.brivitra.patientengagement.core.R;

public final class HtmlUtil
{
    /**
     * The same constant is interpolated into the injected console.log calls, so a console message
     * equal to this string marks that every image has loaded or failed.
     */
    public static final String IMAGES_FINISHED_LOADING_MESSAGE = "imagesFinishedLoadingMessage";
    /**
     * Used both as the declared JavaScript function name and in the onload and onerror attributes,
     * so the two always agree.
     */
    private final static String JAVASCRIPT_IMAGE_LOADING_HANDLER_FUNCTION_NAME = "imageLoaded";
    /**
     * With zero images, the finished message is logged immediately. Otherwise it is logged when
     * the last onload or onerror handler increments the counter to the image count.
     */
    private static final String JAVASCRIPT_IMAGE_LOADING_INJECTION =
        "var len = document.images.length, counter = 0;" +
        "if (len === 0) { console.log('" + IMAGES_FINISHED_LOADING_MESSAGE + "'); }" +
        "function " + JAVASCRIPT_IMAGE_LOADING_HANDLER_FUNCTION_NAME + "() {" +
        "counter++;" +
        "if (counter === len) {" +
        "console.log('" + IMAGES_FINISHED_LOADING_MESSAGE + "'); " +
        "} " +
        "}";

    private static final String scrollableDivClassName = "scrollableDiv";
    /**
     * Calls each scrollable div's onscroll so DivScrolled recomputes arrow visibility, which
     * relies on PageLoaded having already assigned the handlers; the trailing "1;" makes the
     * script's completion value 1 rather than undefined.
     */
    public static final String refreshTableScrollingButtonsInjectionScript = "var scrollableDivs = document.getElementsByClassName('" + scrollableDivClassName +  "');for (var i=0; i<scrollableDivs.length; i++) {scrollableDivs[i].onscroll();} 1;";

    /**
     * Prepares an HTML string for display inside an inline WebView.
     *
     * @param context The application's context.
     * @param html The HTML to modify.
     * @param isRightToLeft Determines if the HTML string needs RTL support.
     * @return The modified HTML string.
     */
    public static String prepareHtmlForInlineWebView(Context context, String html, boolean isRightToLeft)
    {
        // addBodyTag must run before the table and image steps, because they insert their scripts
        // in front of the "</body>" it adds.
        html = addBodyTag(html, isRightToLeft);
        html = addMetaTag(html);
        html = makeTablesScroll(context, html);
        html = setUpImageLoadingHandling(html);

        return html;
    }

    /**
     * Adds the viewport meta property so that the html file matches the screen width.
     */
    private static String addMetaTag(String html)
    {
        // Wraps the whole body, so the result reads "<meta ...><body ...>...</body></meta>".
        html = "<meta name=\"viewport\" content=\"width=device-width\">" + html + "</meta>";
        return html;
    }

    private static String addBodyTag(String html, boolean isRightToLeft)
    {
        // Set margin and padding to 0px
        String body = "<body style=\"margin:0;padding:0;overflow-wrap:break-word\">";

        // If RTL replace the text alignment with "direction: auto;"
        if (isRightToLeft)
        {
            // These are regex replacements applied to every occurrence; removing "text-align:
            // left;" lets the rtl body direction decide alignment instead of an inline left
            // alignment.
            html = html.replaceAll("direction: ltr", "direction: auto");
            html = html.replaceAll("<span", "<span dir=\"auto\"");
            html = html.replaceAll("text-align: left;", "");
            body = "<body dir=\"rtl\" style=\"margin:0;padding:0;overflow-wrap:break-word\">";
        }

        //wrap html in a <body></body> field to group all the html together. We will add
        //javascript to this body after to make tables scroll
        html = body + html + "</body>";

        return html;
    }

    /**
     * Each table ends up inside a position:relative container holding the scrollable div plus two
     * absolutely positioned 25px arrow strips, so the arrows sit over the table's left and right
     * edges.
     */
    private static String makeTablesScroll(Context context, String html)
    {
        // Encode the styles
        String containerStyle = "position:relative";
        String containerDivIdentifier = "containerDiv";
        String scrollableDivStyle = "overflow-x:scroll;white-space:nowrap";
        String buttonSize = "25px";
        // Add scrolling services to webview
        String leftContainerDivIdentifier = "leftArrowContainer";
        String leftContainerStyle = "position:absolute;display:flex;align-items:center;justify-content:center;top:0;bottom:0;left:0;width:" + buttonSize + ";background-color:rgba(0,0,0,0.3)";
        String leftButtonClassName = "leftArrowButtonClassName";
        String leftButtonStyle = "position:absolute;top:0;bottom:0;left:0;width:" + buttonSize + ";background-color:transparent;border:none;outline:none";
        String rightContainerDivIdentifier = "rightArrowContainer";
        String rightContainerStyle = "position:absolute;display:flex;align-items:center;justify-content:center;top:0;bottom:0;right:0;width:" + buttonSize + ";background-color:rgba(0,0,0,0.3)";
        String rightButtonClassName = "rightArrowButtonClassName";
        String rightButtonStyle = "position:absolute;top:0;bottom:0;right:0;width:" + buttonSize + ";background-color:transparent;border:none;outline:none;";

        // Uses this.parentElement, the container div, to find its own arrows and buttons. Example:
        // scrollWidth 500, clientWidth 300, scrollLeft 0 gives 200 not scrolled, so only the right
        // arrow shows; at scrollLeft 200 only the left shows; a table that fits hides both.
        String DivScrolledFunction = "function DivScrolled() {" +
                "var newScrollLeft = this.scrollLeft, width = this.clientWidth, scrollWidth = this.scrollWidth;" +
                "var amountNotScrolled = scrollWidth - newScrollLeft - width;" +
                "var leftContainerDiv = this.parentElement.getElementsByClassName('" + leftContainerDivIdentifier + "')[0];" +
                "var rightContainerDiv = this.parentElement.getElementsByClassName('" + rightContainerDivIdentifier + "')[0];" +
                "var leftButton = this.parentElement.getElementsByClassName('" + leftButtonClassName + "')[0];" +
                "var rightButton = this.parentElement.getElementsByClassName('" + rightButtonClassName + "')[0];" +
                "if (amountNotScrolled != 0 && newScrollLeft != 0) {" +
                "leftContainerDiv.style.visibility = 'visible';" +
                "rightContainerDiv.style.visibility = 'visible';" +
                "leftButton.disabled = false;" +
                "rightButton.disabled = false;" +
                "}" +
                "else if (amountNotScrolled != 0) {" +
                "leftContainerDiv.style.visibility = 'hidden';" +
                "rightContainerDiv.style.visibility = 'visible';" +
                "leftButton.disabled = true;" +
                "rightButton.disabled = false;" +
                "}" +
                "else if (newScrollLeft != 0) {" +
                "leftContainerDiv.style.visibility = 'visible';" +
                "rightContainerDiv.style.visibility = 'hidden';" +
                "leftButton.disabled = false;" +
                "rightButton.disabled = true;" +
                "}" +
                "else {" +
                "leftContainerDiv.style.visibility = 'hidden';" +
                "rightContainerDiv.style.visibility = 'hidden';" +
                "leftButton.disabled = true;" +
                "rightButton.disabled = true;" +
                "}" +
                "}";

        // Each press scrolls 40px over 100ms; the left function mirrors this with a negative
        // offset.
        String RightButtonFunction = "function RightButtonPressed(button) {" +
                "var scrollableDiv = button.parentElement.getElementsByClassName('" + scrollableDivClassName + "')[0];scrollTo(scrollableDiv, scrollableDiv.scrollLeft + " + 40 + ", " + 100 + ");" +
                "}";
        String LeftButtonFunction = "function LeftButtonPressed(button) {" +
                "var scrollableDiv = button.parentElement.getElementsByClassName('" + scrollableDivClassName + "')[0];scrollTo(scrollableDiv, scrollableDiv.scrollLeft - " + 40 + ", " + 100 + ");" +
                "}";

        // The function declaration is hoisted, so assigning PageLoaded before its definition
        // works. Backslashes are escaped before quotes so the added escapes aren't doubled, e.g.
        // can't becomes can\'t inside the single-quoted alt literal.
        String onLoad = "window.onload = PageLoaded;function PageLoaded() {var scrollableDivs = document.getElementsByClassName(\"" + scrollableDivClassName + "\"); for (var i=0; i<scrollableDivs.length; i++) {scrollableDivs[i].onscroll = DivScrolled;scrollableDivs[i].onscroll();}var images = document.getElementsByTagName('img');for (var i=0; i<images.length; i++) {images[i].alt = '" + context.getString(R.string.wp_core_imagecouldnotberetrieved).replace("\\", "\\\\").replace("'", "\\'") + "';}} ";


        // Steps every 20ms until duration, so 100ms gives five steps. Easing 0 to 40 yields 3.2,
        // 12.8, 27.2, 36.8 and then exactly 40, since at t equal to d the quadratic returns b + c.
        String scrollToFunction =
                "function scrollTo(element, to, duration) {" +
                        "var start = element.scrollLeft," +
                        "change = to - start," +
                        "currentTime = 0," +
                        "increment = 20;" +

                        "var animateScroll = function(){" +
                            "currentTime += increment;" +
                            "var val = Math.easeInOutQuad(currentTime, start, change, duration);" +
                            "element.scrollLeft = val;" +
                            "if(currentTime < duration) {" +
                                "setTimeout(animateScroll, increment);" +
                            "}" +
                        "};" +

                        "animateScroll();" +
                 "}" +

                "Math.easeInOutQuad = function (t, b, c, d) {" +
                    "t /= d/2;" +
                    "if (t < 1) return c/2*t*t + b;" +
                    "t--;" +
                    "return -c/2 * (t*(t-2) - 1) + b;" +
                "};";

        // Math.easeInOutQuad is assigned when this script runs, which is before any button can be
        // pressed.
        String script = "<script>" + onLoad + DivScrolledFunction + RightButtonFunction + LeftButtonFunction + scrollToFunction + "</script>";

        // An icon bordered on its right and bottom only, rotated 135deg, draws a left-pointing
        // chevron; the right arrow's -45deg rotation points it right.
        String leftArrow = "<div class=\"" + leftContainerDivIdentifier + "\" style=\"" + leftContainerStyle + "\"><i class=\"leftArrowIcon\" style=\"border:solid black;border-width:0 3px 3px 0;padding:3px;transform:rotate(135deg);border-color:white\"></i></div>";
        // The transparent button covers the same 25px strip as the arrow, so a tap on the arrow
        // lands on the button; DivScrolled disables it whenever its arrow is hidden.
        String leftButton = "<button onclick='LeftButtonPressed(this)' class=\"" + leftButtonClassName + "\" style=\"" + leftButtonStyle + "\"></button>";
        String rightArrow = "<div class=\"" + rightContainerDivIdentifier + "\" style=\"" + rightContainerStyle + "\"><i class=\"rightArrowIcon\" style=\"border:solid black;border-width:0 3px 3px 0;padding:3px;transform:rotate(-45deg);border-color:white\"></i></div>";
        String rightButton = "<button onclick='RightButtonPressed(this)' class=\"" + rightButtonClassName + "\" style=\"" + rightButtonStyle + "\"></button>";

        //Wrap each of the tables in a div so we can control scrolling
        html = html.replaceAll("<table(?=[\\s>])", "<div class=\"" + containerDivIdentifier + "\" style=\"" + containerStyle + "\"><div class=\"" + scrollableDivClassName + "\" style=\"" + scrollableDivStyle + "\"><table");
        //close off the div tags after the html
        html = html.replaceAll("</table>", "</table></div>" + leftArrow + leftButton + rightArrow + rightButton + "</div>");

        // addBodyTag has already run, so at least one </body> exists to receive the script. The
        // script is inserted literally, so the backslashes escaping the alt text stay in it.
        html = html.replace("</body>", script + "</body>");

        return html;
    }

    private static String setUpImageLoadingHandling(String html)
    {
        String imageLoadingHandler = "<img onload=\"" + JAVASCRIPT_IMAGE_LOADING_HANDLER_FUNCTION_NAME + "()\" onerror=\"" + JAVASCRIPT_IMAGE_LOADING_HANDLER_FUNCTION_NAME + "()\" ";
        // Only tags written exactly as "<img " followed by a space get the handlers; any image
        // without them never increments the counter, so the finished message would not be logged.
        html = html.replaceAll("<img ", imageLoadingHandler);
        html = addImageLoadingHandlerScript(html);

        return html;
    }

    private static String addImageLoadingHandlerScript(String html)
    {
        String imageLoadingInjectionScript = "<script>" + JAVASCRIPT_IMAGE_LOADING_INJECTION + "</script>";
        String bodyTag = "</body>";

        String returnHtml;
        // Through prepareHtmlForInlineWebView, addBodyTag has already added "</body>", so the
        // script lands inside the body after the images it counts; document.images.length is read
        // when this script runs.
        if (html.contains(bodyTag))
        {
            returnHtml = html.replaceAll(bodyTag, imageLoadingInjectionScript + bodyTag);
        }
        else
        {
            // Without a closing body tag the script is appended at the very end instead.
            returnHtml = html + imageLoadingInjectionScript;
        }

        return returnHtml;
    }
}
