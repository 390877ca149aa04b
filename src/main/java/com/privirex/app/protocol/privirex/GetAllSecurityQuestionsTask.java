/*
 * Fetches the full list of security questions and turns the signed response into a Questions
 * model. QUESTIONS_CONVERTER is public and is also used by GetSecurityQuestionsTask for a per-user
 * request.
 */
package com.privirex.app.protocol.privirex;

import com.privirex.app.protocol.privirex.common.dao.SignedDataDao;
import com.privirex.app.protocol.privirex.common.model.Question;
import com.privirex.app.protocol.privirex.common.model.Questions;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.SignUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class GetAllSecurityQuestionsTask {

    /**
     * Shape of the JSON inside signedData; tonce is parsed but not read by the converter.
     */
    public static class QuestionsDao {
        public static class QuestionDao {
            public String desc;
            public String id;
        }

        public List<QuestionDao> questions;
        public long tonce;
    }

    public static DaoConverter<SignedDataDao, Questions> QUESTIONS_CONVERTER = new DaoConverter<SignedDataDao, Questions>() {
        @Override
        public Questions convert(SignedDataDao src) throws Exception {
            // The signature is checked first, so signedData is parsed only after verifySignedData
            // returns.
            SignUtil.verifySignedData(src);
            QuestionsDao dao = new Gson().fromJson(src.signedData, QuestionsDao.class);

            List<Question> questions = new ArrayList<Question>();
            // Keeps the server's order; note that Question takes the id first, then the
            // description.
            for (QuestionsDao.QuestionDao questionDao : dao.questions) {
                questions.add(new Question(questionDao.id, questionDao.desc));
            }
            return new Questions(questions);
        }
    };

    public static void execute(OnTaskFinishedListener<Questions> listener) {
        Call<SignedDataDao> call = PrivirexClient.getInstance().getApi().getAllSecurityQuestions();
        // Passes a null context, unlike most tasks here.
        PrivirexClient.enqueue(call, listener, null, QUESTIONS_CONVERTER);
    }
}
