/*
 * Scrapes Yummly with Jsoup and keeps no state between calls. getCookBookTitle and
 * collectChapterLinks cut the link just after "collections" and read that page. The first takes
 * the first h1 inside a "primary" element for the book title, while the second turns each
 * collection's title link into a chapter and sums the collection counts into the step total.
 * importChapter then fetches each chapter page and imports every card's recipe link, or the page
 * itself when it has no card list, and fillMissingRecipeFields fills an empty title, image or
 * instructions. Every fetch goes through parseRecipeJson, which returns null on failure.
 */
package com.taldelin.dralevia.ui.importer2;

import com.taldelin.dralevia.core.model.Recipe;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The class implements the RecipeScraper for Yummly
 *
 *
 */
public final class YummlyImporter extends RecipeScraper
{

    @Override
    public final Recipe fillMissingRecipeFields(final Recipe recipe,
        final String yummlyLink, final Element head)
    {
        // Each empty field is filled on its own: the title from a fresh fetch of the page, the
        // image from the first img the inherited helper finds under head, the instructions with a
        // source link.
        boolean title = recipe.getTitle() == null
            || recipe.getTitle().isEmpty();
        boolean image = recipe.getImageurl() == null
            || recipe.getImageurl().isEmpty();
        boolean isEmpty = (recipe.getInstructions() == null || recipe
            .getInstructions().isEmpty());

        // If empty try different ways, to find out
        if (title)
        {
            try
            {
                // This fetches the page again; on failure the error is printed and the title stays
                // empty.
                recipe.setTitle(Jsoup.connect(yummlyLink).get().title());
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        if (image)
        {
            Element e = getFirstElementByTag(head, "img");
            if (e != null && e.tagName().equals("img") && e.attr("src") != null)
            {
                recipe.setImageurl(e.attr("src"));
            }
        }

        if (isEmpty)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("Source: <a href=\"");
            sb.append(yummlyLink).append("\">");
            sb.append(this.extractDomain(yummlyLink));
            sb.append("</a>");
            recipe.setInstructions(sb.toString());
        }

        return recipe;
    }

    @Override
    public final String getChapterTitle(final String recipeArchive)
    {
        String title = "";
        // A link ending in "recipes", in any case, gets the fixed title "Yum" without a fetch.
        if (recipeArchive.toLowerCase().endsWith("recipes"))
        {
            title = "Yum";
        }
        else
        {
            Document html = parseRecipeJson(recipeArchive);
            if (html == null)
            {
                // If the fetch fails the link itself serves as the title.
                title = recipeArchive;
            }
            else
            {
                // Falls back to the page title when the page has no element with id "profile".
                Element element = html.getElementById("profile");
                Elements boardTitle = element == null ? new Elements()
                    : element.getElementsByTag("h1");
                if (boardTitle.isEmpty())
                {
                    title = html.title();
                }
                else
                {
                    // The first h1 under the profile element gives the title.
                    title = boardTitle.get(0).text();
                }
            }
        }

        return title;
    }

    @Override
    public final Map<String, String> collectChapterLinks(
        final String webLink)
    {
        Map<String, String> builtLinks = new HashMap<String, String>();

        String yum = webLink;

        // Everything after the first "collections" is cut, e.g.
        // ".../someuser/collections/desserts" becomes ".../someuser/collections", so the
        // collections page itself is read.
        if (yum.toLowerCase().contains("collections"))
        {
            int index = yum.indexOf("collections") + "collections".length();
            yum = yum.substring(0, index);
        }

        int ns = 0;
        // parseRecipeJson returns null when the fetch fails, and then no links are collected.
        Document html = parseRecipeJson(yum);
        if (html == null)
        {
            return builtLinks;
        }
        Elements titleWrapper = html.getElementsByAttributeValue(
            "class", "collection-title");
        if (titleWrapper.isEmpty())
        {
            return builtLinks;
        }

        for (Element element : titleWrapper)
        {
            Elements anchors = element.getElementsByTag("a");
            if (anchors.isEmpty())
            {
                continue;
            }

            Element titleAnchor = null;
            for (Element anchor : anchors)
            {
                if (anchor.attr("class").equals("title-full"))
                {
                    titleAnchor = anchor;
                    break;
                }
            }

            // Without a title link the collection is skipped
            if (titleAnchor == null)
            {
                continue;
            }

            // The absolute link of the "title-full" anchor becomes the chapter key and its text
            // the name; a repeated link keeps the last name.
            builtLinks.put(titleAnchor.absUrl("href"), titleAnchor.text());

            Element wrapper = element.parent();
            // Counts are read from the collection's parent element; getElementsByAttributeValue
            // matches the whole class value, so only spans whose class is exactly "number" count,
            // e.g. "12" and " 7 " add 19 to the total.
            Elements number = wrapper.getElementsByAttributeValue(
                "class", "number");
            for (Element n : number)
            {
                if (!n.tagName().equals("span"))
                {
                    continue;
                }
                try
                {
                    ns = ns + Integer.parseInt(n.text().trim());
                }
                catch (Exception ee)
                {
                    // if Formatting is incorrect, it will throw an exception.
                    // So just skip it.
                }
            }
        }

        // The sum across all collections becomes the number of progress steps.
        this.setTotalSteps(ns);
        return builtLinks;

    }

    /**
     * This importer holds no per-run fields, so there is nothing to reset.
     */
    @Override
    public final void reset()
    {
    }

    @Override
    public final String getCookBookTitle(final String recipeBook)
    {
        String book = recipeBook;

        if (book.toLowerCase().contains("collections"))
        {
            int index = book.indexOf("collections") + "collections".length();
            book = book.substring(0, index);
        }

        // Same cut as in collectChapterLinks; a failed fetch gives null here and the prefix alone.
        Document html = parseRecipeJson(book);
        if (html == null)
        {
            return "Yummly Recipes for ";
        }
        Elements titleWrapper = html.getElementsByAttributeValue(
            "class", "primary");
        if (titleWrapper.isEmpty())
        {
            return "Yummly Recipes for ";
        }

        String title = "Yummly Recipes for ";

        // The first "primary" element holding an h1 gives the title, e.g. heading "Desserts" gives
        // "Yummly Recipes for Desserts"; with none, the bare prefix is returned.
        for (Element element : titleWrapper)
        {
            boolean valid = false;
            Elements boardTitle = element
                .getElementsByTag("h1");
            for (Element e : boardTitle)
            {
                valid = true;

                // Parsing the page
                StringBuilder sb = new StringBuilder();
                sb.append("Yummly Recipes for ").append(e.text());
                title = sb.toString();
                break;
            }

            // Exit the loop, if valid
            if (valid)
            {
                break;
            }
        }

        return title;
    }

    @Override
    protected final void importChapter(final String webLink,
        final long chapterId, final IProgressMonitor monitor)
    {
        // A failed fetch gives null html and the chapter is skipped.
        Document html = parseRecipeJson(webLink);
        if (html == null)
        {
            return;
        }
        Element cards = html.getElementById("cards");

        // A page without a card list is imported as one recipe from the whole document.
        if (cards == null)
        {
            importRecipe(html, webLink, chapterId, monitor);
            return;
        }

        /*
         * Import the recipe linked from each card
         */
        Elements cardList = cards.getElementsByAttributeValue(
            "class", "y-card");

        for (Element card : cardList)
        {
            Elements link = card.getElementsByAttributeValue(
                "class", "y-full");

            // The "y-full" link is preferred and "y-truncated" is the fallback; both match the
            // exact class value, and a card with neither is skipped.
            if (link.isEmpty())
            {
                link = card.getElementsByAttributeValue("class",
                    "y-truncated");
            }

            if (link.isEmpty())
            {
                continue;
            }

            // Only the first link of a card is used, with the card as the element passed to
            // importRecipe.
            for (Element href : link)
            {
                String recipeLink = href.absUrl("href");
                importRecipe(card, recipeLink, chapterId, monitor);
                break;
            }
        }
    }

    /**
     * Fetches and parses the page at the given URL.
     *
     * @param url
     *            page link
     * @return the parsed Document, or null if it couldn't be fetched
     */
    private static Document parseRecipeJson(final String url)
    {
        Document doc = null;

        try
        {
            // Fetched with Jsoup's default timeout and headers; callers treat null as nothing to
            // read.
            doc = Jsoup.connect(url).get();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return doc;
    }
}
