/*
 * Completion callback the repository gives its downloader: it drops the resource from the pending
 * list, asks the resolver to verify it and tells listeners. A download that succeeds but fails
 * verification is reported as a failure; on failure, verify runs with false and its result is
 * ignored.
 */
package ad.resource;

public final class RepositoryCallback implements DownloadCallback {

	private ResourceRepository repository;
	
	public RepositoryCallback(ResourceRepository repository) {
		this.repository = repository;
	}
	
	@Override
	public final void onSuccess(String resource) {
		ResourceRepository.getPending(repository).remove(resource);

		if (ResourceRepository.getResolver(repository).verify(resource, true)) {
			ResourceRepository.dispatchSuccess(repository, resource);
		} else {
			ResourceRepository.dispatchFailure(repository, resource);
		}
	}

	@Override
	public final void onFailure(String resource) {
		ResourceRepository.getPending(repository).remove(resource);
		ResourceRepository.getResolver(repository).verify(resource, false);
		ResourceRepository.dispatchFailure(repository, resource);
	}

}
