package cz.syrerio.app.parser;

import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.SectionContent;
import cz.syrerio.app.service.model.appdata.Text;

import java.util.ArrayList;

/**
 * Makes one themed HTML page of the texts' HTML, in list order, as {@link PageParser} does for
 * texts. Texts without content are skipped.
 */
public class ArticlesTextParser {
    private final Theme mTheme;
    private final ArrayList<Text> mTexts;

    public ArticlesTextParser(Theme theme, ArrayList<Text> texts) {
        mTheme = theme;
        mTexts = texts;
    }

    public String parse() {
        return new PageParser(mTheme, new ArrayList<SectionContent>(mTexts)).parse();
    }
}
