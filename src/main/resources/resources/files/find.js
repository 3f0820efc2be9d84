// Find in page: FindInPageDialog evaluates "return findString('<text>')" and expects a boolean.
// Each call finds the next match after the current selection and wraps to the top of the page.
function findString(text) {
    if (!text) {
        return false;
    }
    // window.find(text, caseSensitive, backwards, wrapAround)
    if (window.find(text, false, false, true)) {
        return true;
    }
    // Nothing after the current selection and wrapping not honoured: start again from the top.
    var selection = window.getSelection();
    if (selection) {
        selection.removeAllRanges();
    }
    return window.find(text, false, false, true);
}
