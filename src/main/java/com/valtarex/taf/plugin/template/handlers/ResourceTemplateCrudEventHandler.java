/*
 * Rejects a resource template on create or update when its non-empty "classifier" text matches no
 * dictionary term. Both hooks read the field as text and pass it to one shared check. That check
 * builds a Mongo criteria on programmaticName plus classification "templateClassifier" and sends
 * its string form as a filter to the "dictionaryterms" domain service. An empty result page raises
 * a BAD_REQUEST error; otherwise the input node is returned as it came in.
 */
package com.valtarex.taf.plugin.template.handlers;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

@Component("resourceTemplateCrudEventHandler")
public class ResourceTemplateCrudEventHandler implements OnBeforeCreate, OnBeforeUpdate {
	private static final Logger LOGGER = LoggerFactory.getLogger(ResourceTemplateCrudEventHandler.class);
	@Autowired
	DomainServiceFactory serviceFactory;

	@Override
	public JsonNode onBeforeUpdate(JsonNode datain) {
		// A missing "classifier" field and a JSON null both pass validation; asText(null) on a
		// NullNode gives null, which is not looked up.
		validateClassifier(datain.get("classifier") == null ? null
				: datain.get("classifier").asText(null));
		return datain;
	}

	@Override
	public JsonNode onBeforeCreate(JsonNode datain) {
		// Create uses the same extraction as update, so both accept exactly the same classifier
		// values.
		validateClassifier(datain.get("classifier") == null ? null
				: datain.get("classifier").asText(null));
		return datain;
	}

	private void validateClassifier(String classifier) {
		// An empty string is treated like a missing field, so no lookup is made.
		if (classifier == null || classifier.isEmpty())
			return;
		DomainService dictionaryService = serviceFactory.get("dictionaryterms");
		// If the factory returns no "dictionaryterms" service, the classifier is accepted without
		// any check.
		if (dictionaryService != null) {
			Filter termFilter = new Filter();
			Criteria query = Criteria.where("programmaticName").is(classifier).and("classification")
					.is("templateClassifier");
			// Filter takes the query as a String, so the criteria is turned into its document and
			// then into text.
			termFilter.setQuery(query.getCriteriaObject().toString());
			Page<JsonNode> termPage = dictionaryService.getPage(null, termFilter);
			// Any count above zero passes, so several terms with the same programmatic name are
			// also accepted.
			if (termPage.getTotalElements() == 0) {
				LOGGER.error("Invalid classsifier " + classifier);
				// The classifier is passed as the only message argument for the error key.
				throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST,
						"taf-plugin-template.error.service.validation.invalidClassifier", new Object[] { classifier });
			}
		}
	}
}
