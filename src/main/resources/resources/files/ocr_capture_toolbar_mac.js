// Capture toolbar script. It is run in pages shown for capture; the capture tool bar next to the
// page calls copyName(), copyDescription(), ... clearHightlight(). Each copy function hands the
// text selected on the page (or, for the photo, the selected or last clicked image) to the
// browser function of that recipe field, and marks what was taken.

if (!window.__captureToolbarInstalled) {
    window.__captureToolbarInstalled = true;
    window.__captureLastImage = null;
    // Remember the last image the user clicked, for copyPhoto().
    document.addEventListener("mousedown", function (event) {
        var target = event.target;
        if (target && target.tagName && target.tagName.toLowerCase() === "img") {
            window.__captureLastImage = target.src;
        }
    }, true);
}

function __captureHighlight(selection) {
    for (var i = 0; i < selection.rangeCount; i++) {
        var range = selection.getRangeAt(i);
        if (range.collapsed) {
            continue;
        }
        var mark = document.createElement("span");
        mark.className = "__capture_highlight";
        mark.style.backgroundColor = "#ffff66";
        mark.appendChild(range.extractContents());
        range.insertNode(mark);
    }
    selection.removeAllRanges();
}

// Returns the selected text and marks it, or "" when nothing is selected.
function __captureSelectedText() {
    var selection = window.getSelection();
    if (!selection || selection.rangeCount === 0) {
        return "";
    }
    var text = selection.toString();
    if (text.replace(/\s+/g, "") === "") {
        return "";
    }
    __captureHighlight(selection);
    return text;
}

function __captureCopy(field, copyFunction) {
    var text = __captureSelectedText();
    if (text === "") {
        alert("Select the " + field + " on the page first, then click the button again.");
        return;
    }
    copyFunction(text);
}

function copyName() {
    __captureCopy("recipe name", function (text) { _copyRecipeName(text); });
}

function copyDescription() {
    __captureCopy("description", function (text) { _copyRecipeDescription(text); });
}

function copyIngredients() {
    __captureCopy("ingredients", function (text) { _copyRecipeIngredients(text); });
}

function copyInstructions() {
    __captureCopy("directions", function (text) { _copyRecipeInstructions(text); });
}

function copyServings() {
    __captureCopy("servings", function (text) { _copyRecipeServings(text); });
}

function copyYield() {
    __captureCopy("yield", function (text) { _copyRecipeYield(text); });
}

function copyPrepTime() {
    __captureCopy("preparation time", function (text) { _copyRecipePrepTime(text); });
}

function copyCookTime() {
    __captureCopy("cooking time", function (text) { _copyRecipeCookTime(text); });
}

function copyPhoto() {
    var source = null;
    var selection = window.getSelection();
    if (selection && selection.rangeCount > 0) {
        var image = selection.getRangeAt(0).cloneContents().querySelector("img");
        if (image) {
            source = image.src;
        }
    }
    if (!source) {
        source = window.__captureLastImage;
    }
    if (!source) {
        alert("Click the photo on the page first, then click the button again.");
        return;
    }
    _copyRecipePhoto(source);
}

// Removes the marks left by the copy functions (the name is the one the tool bar calls).
function clearHightlight() {
    var marks = document.querySelectorAll("span.__capture_highlight");
    for (var i = 0; i < marks.length; i++) {
        var mark = marks[i];
        var parent = mark.parentNode;
        while (mark.firstChild) {
            parent.insertBefore(mark.firstChild, mark);
        }
        parent.removeChild(mark);
        parent.normalize();
    }
}
